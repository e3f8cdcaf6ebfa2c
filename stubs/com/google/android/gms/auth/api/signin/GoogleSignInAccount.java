// Stand-in for Google Play services (not available here): only the members this game calls.
package com.google.android.gms.auth.api.signin;

import java.util.LinkedHashSet;
import java.util.Set;

/** A signed-in account: its name and the achievement ids unlocked for it, in unlock order. */
public final class GoogleSignInAccount {

    private final String name;
    private final Set<String> unlockedAchievements = new LinkedHashSet<String>();

    GoogleSignInAccount(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return name;
    }

    /** The live set the games stand-in records unlocked achievement ids in. */
    public Set<String> getUnlockedAchievements() {
        return unlockedAchievements;
    }
}
