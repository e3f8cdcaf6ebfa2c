/*
 * Tests the launch. The splash leads to MainMenu showing the version text and stores versioncode
 * 1. A stored versioncode that differs first shows a popup, resets versioncode to 1, and goes on
 * to MainMenu once OK is clicked.
 */
package com.evrazo.battleships;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashGoesOnToTheMainMenu() {
        MainMenu menu = (MainMenu) App.start();
        assertEquals("Battle Ships 1988 Revival | v1.0", App.text(menu.getWindow().getDecorView(), R.id.ver_text));
        assertEquals(1, Global.mSettings.getInt("versioncode", 0));
    }

    @Test
    public void whatsNewComesFirstAfterAnUpdate() {
        // Seeding 99 before launch makes the stored code differ from the app's 1, which the popup
        // check below depends on.
        RuntimeEnvironment.getApplication().getSharedPreferences("options", Context.MODE_PRIVATE).edit()
                .putInt("versioncode", 99).apply();
        App.launch().onBackPressed();
        App.idle(0);
        assertTrue(App.popup().isShowing());
        assertEquals(1, Global.mSettings.getInt("versioncode", 0));
        App.clickPopup(R.id.ok_but);
        assertTrue(App.next() instanceof MainMenu);
    }
}
