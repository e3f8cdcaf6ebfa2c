/*
 * Checks that back during a battle opens a popup with eg_text. no_but closes it and keeps the game
 * running. A second back followed by ok_but returns to MainMenu, sets Global.gameFinish and leaves
 * savegame empty.
 */
package com.evrazo.battleships;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuitTest {

    @Test
    public void backInBattleAsksAndOkEndsTheGame() throws InterruptedException {
        App.start();
        App.toBattle().onBackPressed();
        assertEquals(App.string(R.string.eg_text), App.text(App.popup().getContentView(), R.id.quit_text));
        App.clickPopup(R.id.no_but);
        assertFalse(App.popup().isShowing());
        assertFalse(Global.gameFinish);

        App.screen.get().onBackPressed();
        App.clickPopup(R.id.ok_but);
        assertTrue(App.next() instanceof MainMenu);
        assertTrue(Global.gameFinish);
        // The empty default passes whether the key was cleared or never written.
        assertEquals("", Global.mSettings.getString("savegame", ""));
    }
}
