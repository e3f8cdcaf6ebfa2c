/*
 * Tests the setup popup that go_but opens after sm_but. Its buttons and seek bars change the board
 * size, ship count and shots per turn. Its go_but shows msg7_text as a toast and a popup with
 * buy1_text, and starts no activity. The choices are saved, and Global.gameStart stays false.
 */
package com.evrazo.battleships;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpecialMenuTest {

    @Test
    public void setupIsSavedAndGoOffersTheProVersion() {
        App.start();
        App.click(R.id.sm_but);
        App.click(R.id.go_but);
        View setup = App.popup().getContentView();
        assertEquals("Board size: 20 x 20", App.text(setup, R.id.ms_text));
        // ac2_but makes the count 7 of 12, later read back as ship7 true.
        App.clickPopup(R.id.ac2_but);
        assertEquals("Ships: 7 of 12", App.text(setup, R.id.sh_text));
        // One DPAD_RIGHT step on ms_bar takes the side from 20 to 22, the value saved as msize.
        setup.findViewById(R.id.ms_bar).onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals("Board size: 22 x 22", App.text(setup, R.id.ms_text));
        setup.findViewById(R.id.st_bar).onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        // After DPAD_LEFT on st_bar and fs_but, the label reads =3, saved as shots 3 and fixed
        // true.
        App.clickPopup(R.id.fs_but);
        assertEquals("Shots per turn: =3", App.text(setup, R.id.st_text));

        App.clickPopup(R.id.go_but);
        assertEquals(App.string(R.string.msg7_text), App.toast());
        assertTrue(App.popup().getContentView().findViewById(R.id.buy1_text) != null);
        // Null shows that no activity was started, so the pro offer stays a popup.
        assertNull(shadowOf(App.screen.get()).getNextStartedActivity());
        assertTrue(Global.mSettings.getBoolean("ship7", false));
        assertEquals(22, Global.mSettings.getInt("msize", 0));
        assertEquals(3, Global.mSettings.getInt("shots", 0));
        assertTrue(Global.mSettings.getBoolean("fixed", false));
        assertFalse(Global.gameStart);
    }
}
