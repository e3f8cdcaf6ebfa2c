/*
 * Robolectric tests of the main menu: clicks on its mode and game buttons set Global.mode and
 * Global.game and change the title and help texts, pausing writes both choices to
 * Global.mSettings, and go_but opens LocationMenu for player 1.
 */
package com.evrazo.battleships;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Test
    public void modeAndGameAreChosenShownAndSaved() {
        View menu = App.start().getWindow().getDecorView();
        App.click(R.id.hm_but);
        assertEquals(Global.HM, Global.mode);
        assertEquals(App.string(R.string.hm_text), App.text(menu, R.id.title_text));
        assertEquals(App.string(R.string.hm_help_text), App.text(menu, R.id.help_text));
        App.click(R.id.mp_but);
        assertEquals(Global.MP, Global.game);
        assertEquals(App.string(R.string.mp_text), App.text(menu, R.id.title_text));
        App.click(R.id.sp_but);
        // With sp_but the help text ends in a percentage, here 0% on fresh preferences.
        assertEquals(App.string(R.string.sp_help_text) + " 0%", App.text(menu, R.id.help_text));
        App.click(R.id.nm_but);
        // The stored values are checked after pause; the -1 default makes a key that was never
        // written fail the assertion.
        App.screen.pause();
        assertEquals(Global.NM, Global.mSettings.getInt("mode", -1));
        assertEquals(Global.SP, Global.mSettings.getInt("game", -1));
    }

    @Test
    public void goStartsPlacementOfANormalGame() {
        App.start();
        App.click(R.id.nm_but);
        App.click(R.id.sp_but);
        App.click(R.id.go_but);
        assertTrue(App.next() instanceof LocationMenu);
        assertEquals(1, Global.player);
        // The nm_but and sp_but choice gives a 20-cell side and 6 ships, both read from Global by
        // placement.
        assertEquals(20, Global.countOfCells);
        assertEquals(6, Global.numberShips);
    }
}
