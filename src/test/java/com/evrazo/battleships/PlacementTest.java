/*
 * Robolectric tests of fleet placement in LocationView. The first goes from the main menu through
 * random placement, a restored known fleet, and taps and drags that turn, move or are refused,
 * then on to InformationMenu. The others check ship shapes at every angle, canPlace on a small
 * board, and autoGenerate on every smallest special-mode board. LocationView keeps its field and
 * ship arrays static, and the tests set Global fields before constructing it.
 */
package com.evrazo.battleships;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PlacementTest {

    /**
     * Presses on one cell, moves to another and lifts there; cells become pixels through App.pixel
     * with each axis's scroll offset, so the drag hits the same cells however the board is
     * scrolled.
     */
    private static void drag(LocationView board, int fromX, int fromY, int toX, int toY) {
        App.touch(board, MotionEvent.ACTION_DOWN, App.pixel(board, fromX, board.getScrollX()), App.pixel(board, fromY, board.getScrollY()));
        App.touch(board, MotionEvent.ACTION_MOVE, App.pixel(board, toX, board.getScrollX()), App.pixel(board, toY, board.getScrollY()));
        App.touch(board, MotionEvent.ACTION_UP, App.pixel(board, toX, board.getScrollX()), App.pixel(board, toY, board.getScrollY()));
    }

    @Test
    public void aFleetIsPlacedTurnedMovedKeptAndHandedOn() {
        App.start();
        App.click(R.id.go_but);
        LocationMenu menu = (LocationMenu) App.next();
        // The default board is 20 cells a side, and a valid random fleet is already placed when
        // the screen opens.
        assertEquals(20, LocationView.field.length);
        App.assertValidFleet(LocationView.field, LocationView.ship_x, LocationView.ship_y);
        byte[][] first = App.copy(LocationView.field);
        // rg_but must give another valid fleet; deepEquals against the copy proves the field
        // changed.
        App.click(R.id.rg_but);
        App.assertValidFleet(LocationView.field, LocationView.ship_x, LocationView.ship_y);
        assertFalse(Arrays.deepEquals(first, LocationView.field));

        // a known fleet, kept while the screen is paused and taken back when it resumes
        App.screen.pause();
        byte[] boxX = {0, 0, 0, 10, 10, 10};
        byte[] boxY = {0, 5, 10, 0, 2, 10};
        // Mask entries reset to 0 and six anchors set; ship 5 is anchored at (10,10), and its cell
        // (12,12) reads 6, one more than its index.
        Arrays.fill(Global.ship_num_mask, (byte)0);
        System.arraycopy(boxX, 0, Global.ship_x, 0, 6);
        System.arraycopy(boxY, 0, Global.ship_y, 0, 6);
        App.screen.resume();
        App.assertValidFleet(LocationView.field, LocationView.ship_x, LocationView.ship_y);
        assertEquals(6, LocationView.field[12][12]);

        // After the tap, ship 5's mask entry goes from 0 to 1 and its cells change, so (13,11) now
        // holds 6.
        App.tapCell(menu.lv, 12, 12); // the torpedo boat turns to 45 degrees
        assertEquals(1, LocationView.ship_num_mask[5]);
        assertEquals(6, LocationView.field[13][11]);
        // The refused turn leaves ship 4's mask entry at 0.
        App.tapCell(menu.lv, 12, 4); // a destroyer would touch the other one: refused
        assertEquals(0, LocationView.ship_num_mask[4]);
        // The three-cell drag moves ship 5's x anchor from 10 to 13, and (15,15) becomes one of
        // its cells.
        drag(menu.lv, 12, 12, 15, 15); // the torpedo boat is moved
        assertEquals(13, LocationView.ship_x[5]);
        assertEquals(6, LocationView.field[15][15]);
        drag(menu.lv, 12, 4, 12, 3); // touching the other destroyer: refused
        drag(menu.lv, 0, 7, -1, 7); // off the board: refused
        // Both refused drags leave ship 4 at x 10 and ship 1 at x 0, as set above.
        assertArrayEquals(new byte[]{10, 0}, new byte[]{LocationView.ship_x[4], LocationView.ship_x[1]});
        App.assertValidFleet(LocationView.field, LocationView.ship_x, LocationView.ship_y);

        // A second pause and resume must keep the moved fleet, with the boat still at (15,15).
        App.screen.pause();
        App.screen.resume();
        byte[][] placed = App.copy(LocationView.field);
        assertEquals(6, placed[15][15]);

        // OK hands the fleet on to Global.field1. Only the first 20 cells of row 15 are compared,
        // so field1 rows may be longer than this board. field2 must already hold a valid fleet.
        App.click(R.id.ok_but);
        assertTrue(App.next() instanceof InformationMenu);
        assertArrayEquals(placed[15], Arrays.copyOf(Global.field1[15], 20));
        App.assertValidFleet(Global.field2, Global.ship_x2, Global.ship_y2);
    }

    @Test
    public void everyShipHasItsCellsAtEveryAngle() {
        // For every ship and angle, shipCells must stay inside a 5 by 5 box and give
        // ship_count_points distinct cells; the key x*5+y counts a repeated cell once, so a
        // duplicate makes the count fall short.
        for (int i = 0; i < 12; i++) {
            for (int a = 0; a < GameView.ship_angles[i].length; a++) {
                Set<Integer> cells = new HashSet<>();
                for (byte[] cell : LocationView.shipCells(i, a)) {
                    assertTrue(cell[0] >= 0 && cell[0] < 5 && cell[1] >= 0 && cell[1] < 5);
                    cells.add(cell[0] * 5 + cell[1]);
                }
                assertEquals("ship " + i + " angle " + a, GameView.ship_count_points[i], cells.size());
            }
        }
    }

    @Test
    public void shipsMayNeitherLeaveTheBoardNorOverlapNorTouch() {
        // Ten cells a side and no available ships, so the cell set next is the only one the checks
        // meet.
        Global.countOfCells = 10;
        Arrays.fill(Global.available_ships, false);
        new LocationView(RuntimeEnvironment.getApplication(), null);
        LocationView.field[5][5] = 4; // one cell of a destroyer
        // The ship index comes first and an x and y last: ship 5 fits at (0,0), -3 and 7 are
        // refused, (2,3) covers (5,5), and (4,2) only meets it at a corner yet is refused. Ship 3
        // may use (5,5) because its value 4 is its own.
        assertTrue(LocationView.canPlace(5, 0, 0, 0));
        assertFalse(LocationView.canPlace(5, 0, -3, 0));
        assertFalse(LocationView.canPlace(5, 0, 7, 0));
        assertFalse(LocationView.canPlace(5, 0, 2, 3)); // over it
        assertFalse(LocationView.canPlace(5, 0, 4, 2)); // at its corner
        assertTrue(LocationView.canPlace(5, 0, 5, 1));
        assertTrue(LocationView.canPlace(3, 0, 3, 3)); // its own cells
    }

    @Test
    public void aRandomFleetFitsEveryBoardOfSpecialMode() {
        // Integer division pairs the counts: 1 or 2 ships give a side of 6, 3 or 4 give 8, and 12
        // ships give 16.
        int[] largestFirst = {0, 6, 1, 7, 2, 8, 3, 4, 9, 5, 10, 11};
        for (int ships = 1; ships <= 12; ships++) {
            Arrays.fill(Global.available_ships, false);
            for (int i = 0; i < ships; i++) Global.available_ships[largestFirst[i]] = true;
            Global.countOfCells = (byte)(4 + (ships + 1) / 2 * 2); // SpecialMenu's smallest board
            new LocationView(RuntimeEnvironment.getApplication(), null).autoGenerate();
            App.assertValidFleet(LocationView.field, LocationView.ship_x, LocationView.ship_y);
        }
    }
}
