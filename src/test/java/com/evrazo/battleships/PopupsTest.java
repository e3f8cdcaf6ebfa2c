/*
 * Checks four popups of the main menu. Each is opened by a menu button, one of its buttons must
 * start an activity whose intent carries the expected mail, share text or data, and its OK must
 * close it. The open helper takes that intent from the Robolectric shadow before OK is pressed.
 */
package com.evrazo.battleships;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopupsTest {

    @Before
    public void mainMenu() {
        App.start();
    }

    // The main menu button opens its popup; the popup's button fires its intent; OK closes it
    private Intent open(int menuButton, int button) {
        App.click(menuButton);
        App.clickPopup(button);
        // Read before OK, so the intent checked is the one the popup button started.
        Intent intent = shadowOf(App.screen.get()).getNextStartedActivity();
        App.clickPopup(R.id.ok_but);
        assertFalse(App.popup().isShowing());
        return intent;
    }

    @Test
    public void feedbackSendsAMailToSupport() {
        Intent chooser = open(R.id.cdg_but, R.id.rp_but);
        // Feedback and share wrap their intent in a chooser, so the real one sits in EXTRA_INTENT;
        // buy and rate are read straight from the intent's data.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void promoSharesTheGame() {
        // The same id serves the menu button and the button inside its popup.
        Intent chooser = open(R.id.share_but, R.id.share_but);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.battleships",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void buyShowsTheProVersion() {
        assertEquals("https://play.google.com/store/apps/details?id=com.example.battleshipspro",
                open(R.id.pay_but, R.id.pay_but).getDataString());
    }

    @Test
    public void revivalRatesTheGame() {
        assertEquals("https://play.google.com/store/apps/details?id=com.evrazo.battleships",
                open(R.id.revival_but, R.id.rate_but).getDataString());
    }
}
