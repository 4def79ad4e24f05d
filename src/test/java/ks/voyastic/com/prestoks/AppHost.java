package ks.voyastic.com.prestoks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import ks.voyastic.com.prestoks.Utils.GlobalServices;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric, its host here, as a phone's launcher does: the manifest's
 * application, then its launcher activity, against the stand-in at -Dprestoks.base_url (default
 * http://127.0.0.1:8080/). Prints the screen that opened. Not part of the test run (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    @Test
    public void start() throws Exception {
        if (System.getProperty(GlobalServices.BASE_URL_PROPERTY) == null) {
            StandIn.pointAt("http://127.0.0.1:8080/");
        }
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName()), launcher).setup().get();
        System.out.println("Aplicación " + app.getClass().getSimpleName() + ", abierta: " + shown.getClass().getSimpleName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(shown).getNextStartedActivity();
        if (next != null) {
            System.out.println("y de ahí: " + next.getComponent().getShortClassName());
        }
    }
}
