/*
 * Robolectric tests of mode switching and logout on MainActivity. shownScreen names the fragment
 * in R.id.content: a CriticalInventoryFragment is "critical", and any other is named by its "type"
 * argument. choose clicks a radio button and then idles the main looper, so the switch, or the
 * confirmation dialog, is in place before the test checks it.
 */
package ks.voyastic.com.prestoks;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.RadioGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ks.voyastic.com.prestoks.Activities.LoginActivity;
import ks.voyastic.com.prestoks.Activities.MainActivity;
import ks.voyastic.com.prestoks.Activities.SessionState;
import ks.voyastic.com.prestoks.Fragments.CriticalInventoryFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4 and 5: the main screen's modes and log out. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
    @Rule
    public StandIn standIn = new StandIn();

    /** "order", "order_inventory" or "critical": the screen that MainActivity shows. */
    static String shownScreen(MainActivity main) {
        StandIn.settle();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content);
        // Any fragment other than CriticalInventoryFragment needs arguments holding "type"; if
        // getArguments() returns null, this throws.
        return shown instanceof CriticalInventoryFragment ? "critical" : shown.getArguments().getString("type");
    }

    /** A tap on the radio button, which calls the group's listener once. */
    static void choose(MainActivity main, int radio) {
        main.findViewById(radio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean confirmationShows() {
        // String.valueOf turns a missing text into "null", so equals cannot throw when no dialog
        // is showing.
        return String.valueOf(StandIn.dialogText(R.id.txtDialogHeader)).equals("¿Cambiar de pantalla?");
    }

    @Test
    public void emptyOrderScreensSwitchAtOnce() {
        MainActivity main = LoginJobsTest.openMain();
        assertEquals("order", shownScreen(main));
        choose(main, R.id.radioInventory);
        assertEquals("order_inventory", shownScreen(main));
        choose(main, R.id.radioCritical);
        assertEquals("critical", shownScreen(main));
        // No dialog was ever shown: empty order screens switch without asking.
        assertEquals(0, ShadowDialog.getShownDialogs().size());
    }

    /** Leaving a screen with items, or the critical screen, asks; Cancel or Back goes back, Accept switches. */
    @Test
    public void confirmationRules() {
        MainActivity main = LoginJobsTest.openMain();
        // One ordered product makes the order screen non-empty, which brings up the confirmation.
        OrderJobsTest.orderFirstProduct(main);
        choose(main, R.id.radioCritical);
        assertTrue(confirmationShows());
        assertEquals("order", shownScreen(main));

        // Cancel puts radioOrder back and keeps the order screen; the count of 1 shows that no
        // further dialog appeared.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        assertEquals(R.id.radioOrder, ((RadioGroup) main.findViewById(R.id.modeSelector)).getCheckedRadioButtonId());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("order", shownScreen(main));

        choose(main, R.id.radioCritical);
        // Back on the dialog acts like Cancel.
        ShadowDialog.getLatestDialog().onBackPressed();
        assertEquals("order", shownScreen(main));
        assertEquals(R.id.radioOrder, ((RadioGroup) main.findViewById(R.id.modeSelector)).getCheckedRadioButtonId());

        choose(main, R.id.radioCritical);
        assertTrue(confirmationShows());
        // Three dialogs so far, one for each attempt to leave: cancelled, backed out and this one.
        assertEquals(3, ShadowDialog.getShownDialogs().size());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertEquals("critical", shownScreen(main));

        // Leaving the critical screen asks too, even though nothing is ordered on it.
        choose(main, R.id.radioInventory);
        assertTrue(confirmationShows());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertEquals("order_inventory", shownScreen(main));
    }

    @Test
    public void logOutReturnsToTheLoginAndRestartsTheSession() {
        MainActivity main = LoginJobsTest.openMain();
        main.findViewById(R.id.btnLogout).performClick();
        StandIn.follow(main, LoginActivity.class);
        assertTrue(main.isFinishing());
        // After logout the session's user id reads 0.
        assertEquals(0, ((SessionState) main.getApplication()).getUsuario().getUserId());
    }
}
