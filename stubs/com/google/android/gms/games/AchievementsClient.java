// Stand-in for Google Play services (not available here): only the members this game calls.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

public final class AchievementsClient {

    /** Action of the intent for the achievements screen (nothing here answers it). */
    private static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    /** Extra of that intent: ArrayList<String> of the account's unlocked achievement ids, in unlock order. */
    private static final String EXTRA_UNLOCKED_ACHIEVEMENTS = "com.google.android.gms.games.UNLOCKED_ACHIEVEMENTS";

    private final GoogleSignInAccount account;

    AchievementsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    /**
     * Only recorded on the account object here; the real call sends the unlock and returns a Task.
     */
    public void unlockImmediate(String id) {
        account.getUnlockedAchievements().add(id);
    }

    public Task<Intent> getAchievementsIntent() {
        Intent intent = new Intent(ACTION_SHOW_ACHIEVEMENTS);
        intent.putStringArrayListExtra(EXTRA_UNLOCKED_ACHIEVEMENTS,
                new ArrayList<String>(account.getUnlockedAchievements()));
        return Task.forResult(intent);
    }
}
