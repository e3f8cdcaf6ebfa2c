/*
 * Plays battles against the computer through the real screens: a volley that hits, misses and
 * sinks, with its statistics and fleet popup; a win followed by a new battle; back navigation
 * after a win; and the turns in which a pinch may zoom. The App helpers run the main looper until
 * the computer's turns finish.
 */
package com.evrazo.battleships;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class BattleTest {

    /**
     * A shot adds 20 to a cell, so every value of 20 or more on the player's board counts as one
     * shot taken.
     */
    private static int shotsAtThePlayer() {
        int shots = 0;
        for (int x = 0; x < 20; x++) for (int y = 0; y < 20; y++) if (Global.field1[x][y] >= 20) shots++;
        return shots;
    }

    @Test
    public void aVolleyHitsMissesAndSinksThenTheComputerFires() throws InterruptedException {
        App.start();
        GameScreen game = App.toBattle();
        assertEquals(2, Global.player); // who placed last fires first
        // A tap during the computer's volley toggles fast mode; two taps must show both notices,
        // in either order.
        App.touch(game.gv, MotionEvent.ACTION_DOWN, 100, 100);
        String fast = App.toast();
        App.touch(game.gv, MotionEvent.ACTION_DOWN, 100, 100);
        assertEquals(new HashSet<>(Arrays.asList(App.string(R.string.msg11_text), App.string(R.string.msg12_text))),
                new HashSet<>(Arrays.asList(fast, App.toast()))); // a tap in its turn toggles fast mode
        App.playersTurn();
        int fired = shotsAtThePlayer();
        // The computer's first volley is expected to be max_shots times six.
        assertEquals(Global.max_shots * 6, fired);
        int[][] aim = new int[4][];
        // aim[0] and aim[1] collect the cells of ship 6, which must have two so that both hits
        // sink it; aim[2] takes ship 1's first cell, aim[3] the first empty cell.
        for (int x = 0, n = 0; x < 20; x++) {
            for (int y = 0; y < 20; y++) {
                int ship = Global.field2[x][y];
                if (ship == 6 || ship == 1 && aim[2] == null || ship == 0 && aim[3] == null) {
                    aim[ship == 6 ? n++ : ship == 1 ? 2 : 3] = new int[]{x, y};
                }
            }
        }
        // The camera tour must end first so that the taps land on cells.
        App.endTour(game.gv);
        for (int[] cell : aim) App.tapCell(game.gv, cell[0], cell[1]);
        // Each tapped cell costs one shot.
        assertEquals(Global.max_shots1 - 4, Global.shots);
        App.click(R.id.fr_but);
        // The first press only shows a notice; the second one fires.
        assertEquals(App.string(R.string.msg6_text), App.toast());
        assertFalse(Global.viewFire);
        App.click(R.id.fr_but);
        assertTrue(Global.viewFire);
        App.click(R.id.fr_but); // again, during the volley: ignored, and the buttons still work after it
        App.waitFor("the computer's turn", () -> Global.player == 2);

        // Shot cells hold 20 plus their old value: 26 and 21 are hits on ships 6 and 1, and 20 is
        // a miss.
        assertEquals(26, Global.field2[aim[0][0]][aim[0][1]]);
        assertEquals(21, Global.field2[aim[2][0]][aim[2][1]]);
        assertEquals(20, Global.field2[aim[3][0]][aim[3][1]]);
        assertFalse(Global.survive_ships2[5]);
        assertTrue(Global.survive_ships2[0]);
        assertEquals(4, Global.make_shots);
        assertEquals(3, Global.make_hits);
        assertEquals(1, Global.make_kills);

        App.playersTurn();
        // With one of its ships sunk, the computer's next volley is expected to be max_shots times
        // five.
        assertEquals(fired + Global.max_shots * 5, shotsAtThePlayer());

        // The fleets popup opens on the enemy fleet; cp_but switches it to the player's own.
        App.click(R.id.si_but);
        View fleets = App.popup().getContentView();
        assertEquals(App.string(R.string.ef_text) + ":", App.text(fleets, R.id.ft_text));
        assertEquals(App.string(R.string.kill_text) + " 0/2", App.text(fleets, R.id.tb_but));
        assertEquals(App.string(R.string.hit_text) + " 5/6", App.text(fleets, R.id.ac_but));
        App.clickPopup(R.id.cp_but);
        assertEquals(App.string(R.string.yf_text) + ":", App.text(fleets, R.id.ft_text));
        App.clickPopup(R.id.ok_but);
        assertFalse(App.popup().isShowing());
    }

    @Test
    public void sinkingTheLastShipWinsAndTakeAgainStartsAFreshBattle() throws InterruptedException {
        App.start();
        GameScreen game = App.toBattle();
        App.win(game.gv);
        assertEquals(1, Global.winner);
        assertEquals(1, Global.played_wins);
        // After a win the fire and info buttons become take again and main menu.
        assertEquals(App.string(R.string.ta_text), App.text(game.getWindow().getDecorView(), R.id.fr_but));
        assertEquals(App.string(R.string.mm_text), App.text(game.getWindow().getDecorView(), R.id.si_but));

        App.click(R.id.fr_but);
        assertTrue(App.next() instanceof LocationMenu);
        App.click(R.id.ok_but);
        assertTrue(App.next() instanceof InformationMenu);
        App.nextOnTimer();
        // Three seconds into the new battle it must not have ended.
        App.idle(3000);
        assertFalse(Global.gameFinish);
        App.click(R.id.si_but); // the fleets, during the new battle
        App.screen.get().onBackPressed();
        App.clickPopup(R.id.ok_but);
        assertTrue(App.next() instanceof MainMenu);
    }

    @Test
    public void backAfterTheWinGoesToTheMainMenuEvenWithoutAMusicPlayer() throws InterruptedException {
        App.start();
        App.win(App.toBattle().gv);
        Global.music = null; // no music player, as after the main menu's back
        App.screen.get().onBackPressed();
        assertTrue(App.next() instanceof MainMenu);
    }

    /**
     * Builds a two-finger pinch at y 200: a second finger joins 200 px from the first, the spread
     * grows to 240 and then 300 px, and the first finger lifts.
     */
    private static void pinch(View view) {
        MotionEvent.PointerProperties[] pointers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        pointers[1].id = 1;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 60, 200, 0));
        int[][] spans = {{60, 260}, {40, 280}, {10, 310}};
        for (int step = 0; step < spans.length; step++) {
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            coords[0].x = spans[step][0];
            coords[1].x = spans[step][1];
            coords[0].y = coords[1].y = 200;
            // A pointer-down event carries the new pointer's index in its action bits.
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + step, action, 2, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 3, MotionEvent.ACTION_UP, 10, 200, 0));
    }

    @Test
    public void pinchZoomsOnlyInThePlayersOwnAim() throws InterruptedException {
        App.start();
        GameScreen game = App.toBattle();
        float scale = GameView.targetScale;
        pinch(game.gv); // the computer's turn
        // The pinch must leave the target scale as it was.
        assertEquals(scale, GameView.targetScale, 0);

        App.playersTurn();
        App.endTour(game.gv);
        scale = GameView.targetScale;
        pinch(game.gv);
        // In the player's own aim the test expects this pinch to raise the scale by about a
        // quarter.
        assertEquals(scale * 1.25f, GameView.targetScale, 0.01f);

        // One shot at cell (3,3), then two presses of fire start the volley.
        App.tapCell(game.gv, 3, 3);
        App.click(R.id.fr_but);
        App.click(R.id.fr_but);
        scale = GameView.targetScale;
        pinch(game.gv); // the shots fly
        assertEquals(scale, GameView.targetScale, 0);
    }
}
