package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The players met online, most recent first. Its text, one player a line as
 * "displayName\tlabel\tparticipantId", is what the "sfidanti" saved game holds.
 */
public class ChallengeStore {

    public static ChallengeStore instance = null;

    // display name -> { label, participant id }, most recent first
    public final Map<String, String[]> challengers = new LinkedHashMap<>();
    public boolean created = false;
    public boolean enabled = true;

    public static synchronized ChallengeStore getInstance() {
        if (instance == null) {
            instance = new ChallengeStore();
        }
        return instance;
    }

    public synchronized boolean isCreated() {
        return created;
    }

    /**
     * Replaces the list with the saved game's text; an empty text gives an empty list.
     */
    public synchronized void loadFromString(Context context, String text) {
        challengers.clear();
        // Null text gives an empty list. Lines with fewer than three fields, or with a blank name,
        // are skipped.
        for (String line : text == null ? new String[0] : text.split("\n")) {
            // Limit -1 keeps trailing empty fields, so "Ann\t\t" still yields three fields, with
            // an empty label and an empty id.
            String[] fields = line.split("\t", -1);
            if (fields.length >= 3 && !fields[0].trim().equals("")) {
                // Names are trimmed; a name repeated on a later line replaces the earlier values
                // but keeps the earlier place.
                challengers.put(fields[0].trim(), new String[] {fields[1], fields[2]});
            }
        }
        created = true;
        enabled = true;
    }

    /**
     * Puts the player first; an empty participant id keeps the one already known.
     */
    public synchronized void addPlayer(String participantId, String label, String displayName) {
        // Ignored while disabled, so nothing is recorded between sign-out and the next
        // loadFromString.
        if (!enabled || displayName == null || displayName.trim().equals("")) {
            return;
        }
        // The entry is removed and reinserted ahead of the rest, which moves a known player to the
        // front instead of leaving them in place.
        String[] known = challengers.remove(displayName.trim());
        String id = participantId != null && !participantId.equals("") ? participantId : known != null ? known[1] : "";
        // A LinkedHashMap only appends, so the other entries are copied, cleared and put back
        // after the new one.
        Map<String, String[]> older = new LinkedHashMap<>(challengers);
        challengers.clear();
        challengers.put(displayName.trim(), new String[] {label != null ? label : "", id});
        challengers.putAll(older);
    }

    /**
     * Off when the player signs out: the list is forgotten and reloaded at the next sign-in.
     */
    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            challengers.clear();
            created = false;
        }
    }

    /**
     * One entry a player, "label - displayName" (as invitees are listed), or the display name alone.
     */
    public synchronized List<String> getChallengers() {
        List<String> list = new ArrayList<>();
        for (Map.Entry<String, String[]> challenger : challengers.entrySet()) {
            list.add(challenger.getValue()[0].trim().equals("") ? challenger.getKey() : challenger.getValue()[0].trim() + " - " + challenger.getKey());
        }
        return list;
    }

    /**
     * The text to save in the "sfidanti" saved game.
     */
    @Override
    public synchronized String toString() {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String[]> challenger : challengers.entrySet()) {
            // The format has no escaping, so a value containing a tab or a newline will not read
            // back the same.
            text.append(challenger.getKey()).append('\t').append(challenger.getValue()[0]).append('\t').append(challenger.getValue()[1]).append('\n');
        }
        return text.toString();
    }
}
