/*
 * Tests the achievement features through the real screens under Robolectric: signing in to the
 * games service, the thresholds at which tasks are won, and the saved progress shown in the main
 * menu. Sign-in and the achievements screen are answered with activity results that the test
 * supplies.
 */
package com.evrazo.battleships;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {

    @Test
    public void signInUnlocksWonTasksAndShowsThemGreetsInBattleLongPressSignsOut() throws InterruptedException {
        // The test expects sign-in to raise this value to 2 and to report its achievement as
        // unlocked.
        RuntimeEnvironment.getApplication().getSharedPreferences("achievement", Context.MODE_PRIVATE).edit()
                .putInt("task10", 1).apply(); // the first win, won before signing in
        Activity menu = App.start();
        View screen = menu.getWindow().getDecorView();
        App.click(R.id.gpg_but);
        ShadowActivity.IntentForResult signIn = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(Global.RC_SIGN_IN, signIn.requestCode);
        // A cancelled sign-in must show the error notice and leave the button usable.
        shadowOf(menu).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        assertEquals(App.string(R.string.sign_error), App.toast());

        App.click(R.id.gpg_but);
        signIn = shadowOf(menu).getNextStartedActivityForResult();
        shadowOf(menu).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "Ann"));
        App.idle(0); // the tasks' listeners run from the main looper
        assertEquals("Hello, Ann!", App.text(screen, R.id.title_text));
        // The stored key task10 is index 9.
        assertEquals(2, Global.task[9]);
        ShadowActivity.IntentForResult achievements = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(Global.RC_ACHIEVEMENT_UI, achievements.requestCode);
        assertEquals(Collections.singletonList(App.string(R.string.achievement_first_win)),
                achievements.intent.getStringArrayListExtra("com.google.android.gms.games.UNLOCKED_ACHIEVEMENTS"));

        GameScreen game = App.toBattle(); // still signed in: the battle and the next main menu greet by name
        App.playersTurn();
        assertEquals("Ann, take aim", App.text(game.getWindow().getDecorView(), R.id.at_info));
        game.onBackPressed();
        App.clickPopup(R.id.ok_but);
        screen = App.next().getWindow().getDecorView();
        App.idle(0);
        assertEquals("Hello, Ann!", App.text(screen, R.id.title_text));

        // A long press on the same button signs out, and the greeting loses the name.
        assertTrue(screen.findViewById(R.id.gpg_but).performLongClick());
        App.idle(0);
        assertEquals("Hello!", App.text(screen, R.id.title_text));
        assertFalse(Global.getInstance().isSignedIn());
    }

    @Test
    public void tasksAreWonAtTheirThresholdsWithANotice() {
        App.start();
        // Threshold of each task, in index order.
        int[] threshold = {1, 3, 5, 1, 2, 3, 5, 15, 10, 1, 6, 5, 20, 10, 5, 10, 15};
        for (int n = 0; n < Global.TASKS; n++) {
            boolean fewest = n == 7 || n == 8 || n == 13 || n == 14; // turns: the fewer the better
            Arrays.fill(Global.task, (byte)0);
            // For turn-count tasks one above the threshold must fail; for the others one below
            // must fail. The threshold itself must win.
            assertFalse("task " + n, Global.checkTask(n, threshold[n] + (fewest ? 1 : -1)));
            assertTrue("task " + n, Global.checkTask(n, threshold[n]));
            assertEquals(1, Global.task[n]);
            // Expects the notice strings task01 onward to have consecutive resource ids.
            assertEquals(App.string(R.string.task01 + n), App.toast());
        }
        Arrays.fill(Global.task, (byte)0);
        Global.mode = Global.SM;
        // In SM mode not even a large value wins the task.
        assertFalse(Global.checkTask(0, 100));
    }

    @Test
    public void progressIsKeptAndTheFiguresShowInTheMainMenu() {
        View screen = App.start().getWindow().getDecorView();
        Global.task[3] = 2;
        Global.make_shots = 40;
        Global.make_kills = 3;
        Global.fast_win = 12;
        // savePass and loadPass must round-trip both the tasks and the counters.
        Global.savePass();
        Global.task[3] = 0;
        Global.make_shots = 0;
        Global.make_kills = 0;
        Global.fast_win = 0;
        Global.loadPass();
        assertEquals(2, Global.task[3]);
        assertEquals(40, Global.make_shots);
        // pass is computed from the loaded progress, and here it is expected to be 5.
        assertEquals(5, Global.pass);

        // After ten seconds the main menu must show the statistics page.
        App.idle(10000);
        assertEquals(App.string(R.string.stat_text), App.text(screen, R.id.title_text));
        String figures = App.text(screen, R.id.help_text);
        assertTrue(figures, figures.startsWith(App.string(R.string.stat_help_text) + " 5%"));
        // A fewest-turns figure that was never set shows as infinity.
        assertTrue(figures, figures.contains("Shots made: 40\n") && figures.contains("Ships sunk: 3\n")
                && figures.contains("Fastest win: 12 turns\n") && figures.endsWith("six ships: ∞ turns"));
    }
}
