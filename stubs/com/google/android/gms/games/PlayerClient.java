// Stand-in for the Play Games players client (see GamesApi): the current player is the signed-in
// Google account; the friends list holds the friends added to it.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class PlayerClient {

    private static final List<Player> friends = new ArrayList<>();

    private final GoogleSignInAccount account;

    PlayerClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public static synchronized void addFriend(Player friend) {
        friends.add(friend);
    }

    public Task<Player> getCurrentPlayer() {
        return Tasks.forResult((Player) new PlayerEntity(account.getId(), account.getDisplayName(),
                account.getDisplayName(), account.getPhotoUrl()));
    }

    /** The first pageSize friends (a PlayerBuffer). */
    public Task<AnnotatedResult> loadFriends(int pageSize, boolean forceReload) {
        synchronized (PlayerClient.class) {
            return Tasks.forResult(new AnnotatedResult(new PlayerBuffer(friends.subList(0, Math.min(pageSize, friends.size())))));
        }
    }
}
