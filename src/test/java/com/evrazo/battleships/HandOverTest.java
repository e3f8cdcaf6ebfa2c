/*
 * Robolectric tests of the hand-over between placement screens. One test drives a game chosen with
 * mp_but through two rounds of information screen and placement screen into GameScreen. The other
 * checks that, against the computer, the move to GameScreen still happens after a pause and
 * resume. Both rely on App helpers and on the game state kept in Global.
 */
package com.evrazo.battleships;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HandOverTest {

    @Test
    public void twoPlayersPlaceTheirFleetsInTurnThenTheBattleStarts() {
        App.start();
        App.click(R.id.mp_but);
        App.click(R.id.go_but);
        assertEquals(App.string(R.string.fpf_text), App.text(App.next().getWindow().getDecorView(), R.id.info_text));
        App.click(R.id.ok_but);
        // Compared as a literal rather than a resource, because the prompt carries the player
        // number; the same check for player 2 follows.
        assertEquals("Player 1, place your fleet", App.text(App.next().getWindow().getDecorView(), R.id.pf_info));
        App.click(R.id.ok_but);
        assertEquals(App.string(R.string.spf_text), App.text(App.next().getWindow().getDecorView(), R.id.info_text));
        App.click(R.id.ok_but);
        assertEquals("Player 2, place your fleet", App.text(App.next().getWindow().getDecorView(), R.id.pf_info));
        App.click(R.id.ok_but);
        assertTrue(App.next() instanceof GameScreen);

        // Both fleets must be valid, and deepEquals must find them different, so the second
        // placement did not reuse the first; the game is not yet over.
        App.assertValidFleet(Global.field1, Global.ship_x1, Global.ship_y1);
        App.assertValidFleet(Global.field2, Global.ship_x2, Global.ship_y2);
        assertFalse(Arrays.deepEquals(Global.field1, Global.field2));
        assertFalse(Global.gameFinish);
    }

    @Test
    public void againstTheComputerTheBattleStartsAfterThePlayerLeavesAndComesBack() throws InterruptedException {
        App.start();
        App.toHandOver();
        App.screen.pause(); // the player leaves before the computer's 1.5 s are up, then comes back
        App.screen.resume();
        // nextOnTimer, not next, because here the switch waits on a delay rather than a click.
        assertTrue(App.nextOnTimer() instanceof GameScreen);
    }
}
