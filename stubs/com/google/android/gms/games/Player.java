// Stand-in for Google Play services (not available here): only the members this game calls.
package com.google.android.gms.games;

public final class Player {

    private final String displayName;

    Player(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
