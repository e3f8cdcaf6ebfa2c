// Stand-in for Google Play services (not available here): only the members this game calls.
package com.google.android.gms.games;

import android.view.View;

public final class GamesClient {

    private View viewForPopups;

    GamesClient() {
    }

    /**
     * Only stores the view; unlike Play Games, no popups are ever shown over it.
     */
    public void setViewForPopups(View view) {
        viewForPopups = view;
    }
}
