/*
 * Tests that a battle left with pause and stop is written to savegame, and that the next App.start
 * returns to GameScreen with the same fields, player and shots. It also checks that a save cut at
 * its last '|' still leads on to the main menu, even with Global.music null.
 */
package com.evrazo.battleships;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SaveResumeTest {

    @Test
    public void leavingTheBattleSavesItAndTheNextStartResumesIt() throws InterruptedException {
        App.start();
        GameScreen game = App.toBattle();
        // Player 1 fires two shots, so the restored count must be max_shots1 minus 2.
        App.playersTurn();
        App.endTour(game.gv);
        App.tapCell(game.gv, 4, 5);
        App.tapCell(game.gv, 6, 7);
        App.screen.pause().stop();
        assertNotEquals("", Global.mSettings.getString("savegame", ""));
        byte[][] field1 = App.copy(Global.field1);
        byte[][] field2 = App.copy(Global.field2);
        byte shots = Global.shots;

        // the next start is a new process: the battle's state is gone from memory
        for (int x = 0; x < 20; x++) {
            Arrays.fill(Global.field1[x], (byte)0);
            Arrays.fill(Global.field2[x], (byte)0);
        }
        Global.shots = 0;
        Global.player = 0;
        // Fields, shots and player were wiped, so the values checked below can only come from the
        // save.
        assertTrue(App.start() instanceof GameScreen);
        assertEquals(1, Global.player);
        assertEquals(shots, Global.shots);
        assertEquals(Global.max_shots1 - 2, Global.shots);
        assertArrayEquals(field1, Global.field1);
        assertArrayEquals(field2, Global.field2);
        // The shot at (6,7) must show as -1 in GameView.field after the restore.
        assertEquals(-1, GameView.field[6][7]);
    }

    @Test
    public void aSaveCutShortGoesToTheMainMenuEvenWithoutAMusicPlayer() throws InterruptedException {
        App.start();
        App.toBattle();
        App.screen.pause().stop();
        String save = Global.mSettings.getString("savegame", "");
        Global.mSettings.edit().putString("savegame", save.substring(0, save.lastIndexOf('|'))).apply(); // the last shot is lost
        // As in StartTest, back is pressed on the launched screen; the cut save must still open
        // GameScreen first and then MainMenu.
        App.launch().onBackPressed();
        Global.music = null; // no music player, as after the main menu's back
        assertTrue(App.next() instanceof GameScreen);
        assertTrue(App.next() instanceof MainMenu);
    }
}
