/*
 * Checks that the menu key opens the options popup. Clicking ms_but, ss_but and vs_but stops the
 * music, sets Global.volume to 0 and labels vs_but as off. Closing with cl_but hides the popup and
 * leaves music, sound and vibro stored as false.
 */
package com.evrazo.battleships;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

    @Test
    public void theMenuKeyOpensOptionsWhoseTogglesAreSaved() {
        App.start().getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        App.idle(0);
        assertTrue(App.popup().isShowing());
        // A toggle's label is its name and its state on two lines; music starts on.
        assertEquals(App.string(R.string.ms_text) + "\n" + App.string(R.string.on_text),
                App.text(App.popup().getContentView(), R.id.ms_but));
        App.clickPopup(R.id.ms_but);
        App.clickPopup(R.id.ss_but);
        App.clickPopup(R.id.vs_but);
        assertFalse(Global.music.isPlaying());
        assertEquals(0, Global.volume, 0);
        assertEquals(App.string(R.string.vs_text) + "\n" + App.string(R.string.off_text),
                App.text(App.popup().getContentView(), R.id.vs_but));
        App.clickPopup(R.id.cl_but);
        assertFalse(App.popup().isShowing());
        // Defaults of true make each assertion fail unless false was actually stored.
        assertFalse(Global.mSettings.getBoolean("music", true));
        assertFalse(Global.mSettings.getBoolean("sound", true));
        assertFalse(Global.mSettings.getBoolean("vibro", true));
    }
}
