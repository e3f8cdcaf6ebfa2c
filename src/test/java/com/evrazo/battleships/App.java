package com.evrazo.battleships;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

// Test helper: hosts the game as Android would (starts the screens, runs the looper, clicks and touches)
final class App {

    static ActivityController<? extends Activity> screen;

    // The launcher activity, up
    static SplashScreen launch() {
        // ShadowMediaPlayer needs media info for each source; every source gets a one-day length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(86400000, 0));
        screen = Robolectric.buildActivity(SplashScreen.class).setup();
        return (SplashScreen) screen.get();
    }

    // The launcher activity, tapped, goes on to the next screen
    static Activity start() {
        long now = SystemClock.uptimeMillis();
        // A tap on the splash screen moves on.
        launch().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        return next();
    }

    // The screen that the one up started, created as Android would (the one before is paused)
    static Activity next() {
        idle(0);
        Intent intent = shadowOf(screen.get()).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        // Pauses and stops the old screen as Android does; only a finishing one is destroyed,
        // since others stay on the back stack.
        screen.pause().stop();
        if (screen.get().isFinishing()) screen.destroy();
        try {
            // Built from the intent itself so its extras reach the new screen.
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        return screen.get();
    }

    // From the main menu through placement to the screen where the computer places its fleet
    static void toHandOver() {
        click(R.id.go_but);
        assertTrue(next() instanceof LocationMenu);
        click(R.id.ok_but);
        assertTrue(next() instanceof InformationMenu);
    }

    // From the main menu through placement and the computer's placement to the battle
    static GameScreen toBattle() throws InterruptedException {
        toHandOver();
        return (GameScreen) nextOnTimer(); // the computer's fleet is placed; the battle starts after 1.5 s
    }

    // The screen that a timer thread starts, in real time, once it is started
    static Activity nextOnTimer() throws InterruptedException {
        // The timer thread runs outside the looper, so this polls in real time: up to 100 x 100 ms
        // = 10 s.
        Intent before = shadowOf(screen.get()).peekNextStartedActivity();
        for (int i = 0; i < 100 && shadowOf(screen.get()).peekNextStartedActivity() == before; i++) {
            Thread.sleep(100);
            idle(0);
        }
        return next();
    }

    // The player's own turn in a battle against the computer, after the computer's volley
    static void playersTurn() {
        // Player 1 with nothing in flight and the full count of shots.
        waitFor("the player's turn", () -> Global.gameFinish || Global.player == 1 && !Global.viewFire
                && Global.shots == Global.max_shots1);
    }

    // The player's volleys at the computer's ships until the last one sinks
    static void win(GameView view) {
        for (playersTurn(); !Global.gameFinish; playersTurn()) {
            aimAtShips(view);
            click(R.id.fr_but);
            // The first press only asks for confirmation; the second fires.
            click(R.id.fr_but);
            waitFor("the volley", () -> Global.gameFinish || Global.player == 2);
        }
    }

    // Every cell of the computer's ships that is not shot yet, up to the shots left
    static void aimAtShips(GameView view) {
        endTour(view);
        for (int x = 0; x < Global.countOfCells; x++) {
            for (int y = 0; y < Global.countOfCells && Global.shots > 0; y++) {
                // Values 1..19 are ship cells not shot yet; a shot cell has 20 added.
                if (Global.field2[x][y] > 0 && Global.field2[x][y] < 20) tapCell(view, x, y);
            }
        }
    }

    // A tap off the board ends the camera's tour over it
    static void endTour(View view) {
        // -500, -500 lies off the board at any zoom.
        touch(view, MotionEvent.ACTION_DOWN, -500, -500);
        touch(view, MotionEvent.ACTION_UP, -500, -500);
    }

    static byte[][] copy(byte[][] field) {
        byte[][] copy = new byte[field.length][];
        // Rows are cloned so the copy does not follow later shots.
        for (int x = 0; x < field.length; x++) copy[x] = field[x].clone();
        return copy;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // Up to 1200 x 100 ms = 120 s of looper time.
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) idle(100);
        assertTrue(what, condition.getAsBoolean());
    }

    static void click(int id) {
        assertTrue(screen.get().findViewById(id).performClick());
        idle(0);
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static void clickPopup(int id) {
        assertTrue(popup().getContentView().findViewById(id).performClick());
        idle(0);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ((Button) ShadowToast.getLatestToast().getView().findViewById(R.id.msg_but)).getText().toString();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    // The middle of a cell of the board, as the view draws it now
    static float pixel(View view, int cell, int scroll) {
        // Reads private static fields, so the view class must keep viewSize and mScaleFactor
        // static.
        float size = (Integer) get(view.getClass(), "viewSize");
        float scale = (Float) get(view.getClass(), "mScaleFactor");
        // Cell 3, size 800, 20 cells, scale 1, scroll 0 gives 3.5 * 40 = 140.
        return (cell + 0.5f) * size / Global.countOfCells * scale - scroll;
    }

    static void tapCell(View view, int x, int y) {
        float px = pixel(view, x, view.getScrollX());
        float py = pixel(view, y, view.getScrollY());
        touch(view, MotionEvent.ACTION_DOWN, px, py);
        touch(view, MotionEvent.ACTION_UP, px, py);
    }

    static Object get(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    // A fleet as the game needs it: each available ship has exactly its cells, inside its 5x5 box,
    // and no cell of one ship touches another ship, not even at a corner
    static void assertValidFleet(byte[][] field, byte[] shipX, byte[] shipY) {
        int[] cells = new int[12];
        for (int x = 0; x < Global.countOfCells; x++) {
            for (int y = 0; y < Global.countOfCells; y++) {
                int ship = field[x][y];
                if (ship == 0) continue;
                cells[ship - 1]++;
                assertTrue("ship " + ship + " outside its box", x >= shipX[ship - 1] && x < shipX[ship - 1] + 5
                        && y >= shipY[ship - 1] && y < shipY[ship - 1] + 5);
                // Inclusive bounds cover the corner cells too.
                for (int bx = Math.max(0, x - 1); bx <= Math.min(Global.countOfCells - 1, x + 1); bx++) {
                    for (int by = Math.max(0, y - 1); by <= Math.min(Global.countOfCells - 1, y + 1); by++) {
                        assertTrue("ships touch at " + bx + "," + by, field[bx][by] == 0 || field[bx][by] == ship);
                    }
                }
            }
        }
        for (int i = 0; i < 12; i++) {
            assertEquals("cells of ship " + i, Global.available_ships[i] ? GameView.ship_count_points[i] : 0, cells[i]);
        }
    }
}
