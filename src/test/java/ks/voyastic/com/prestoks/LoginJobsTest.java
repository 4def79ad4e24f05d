/*
 * Robolectric tests of activation and login, started from the package's launcher intent. launch
 * checks that the launcher opens LoginActivity and starts it, storeCode saves an activation code
 * ahead of time so the code screen is skipped, and logIn types both fields and clicks. openMain
 * chains the three with ana and secreto1 and follows to MainActivity; the other test classes start
 * from it.
 */
package ks.voyastic.com.prestoks;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ks.voyastic.com.prestoks.Activities.GetCodeActivity;
import ks.voyastic.com.prestoks.Activities.LoginActivity;
import ks.voyastic.com.prestoks.Activities.MainActivity;
import ks.voyastic.com.prestoks.Activities.SessionState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 1 to 3: first launch, activation code and login, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    @Rule
    public StandIn standIn = new StandIn();

    static LoginActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails at once if the manifest's launcher activity is no longer LoginActivity.
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
    }

    static void storeCode(String code) {
        // commit() writes synchronously, so the code is stored before launch starts an activity
        // that reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("presto_ks", Context.MODE_PRIVATE)
                .edit().putString("code", code).commit();
    }

    static void logIn(LoginActivity login, String user, String pass) {
        ((EditText) login.findViewById(R.id.txtUser)).setText(user);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(pass);
        login.findViewById(R.id.btnLogin).performClick();
    }

    /** Logs the stand-in's user "ana" of company NORTE01 in and returns the main screen. */
    static MainActivity openMain() {
        storeCode("NORTE01");
        LoginActivity login = launch();
        logIn(login, "ana", "secreto1");
        return StandIn.follow(login, MainActivity.class);
    }

    private GetCodeActivity sendCode(String code) {
        // With no stored code, the launched LoginActivity leads to GetCodeActivity, where the code
        // is typed and sent with btn_next.
        GetCodeActivity getCode = StandIn.follow(launch(), GetCodeActivity.class);
        ((EditText) getCode.findViewById(R.id.et_code)).setText(code);
        ((Button) getCode.findViewById(R.id.btn_next)).performClick();
        return getCode;
    }

    @Test
    public void firstLaunchAsksForTheCode() {
        LoginActivity login = launch();
        StandIn.follow(login, GetCodeActivity.class);
        // LoginActivity finishes itself after handing over to the code screen.
        assertTrue(login.isFinishing());
    }

    @Test
    public void aKnownCodeActivatesTheDeviceAndOpensTheLogin() {
        GetCodeActivity getCode = sendCode("NORTE01");
        StandIn.follow(getCode, LoginActivity.class);
        assertEquals(getCode.getString(R.string.codeOk), ShadowToast.getTextOfLatestToast());
        // The accepted code is kept under "code" in "presto_ks", the same place storeCode writes.
        assertEquals("NORTE01", getCode.getSharedPreferences("presto_ks", Context.MODE_PRIVATE).getString("code", ""));
        assertTrue(getCode.isFinishing());
    }

    @Test
    public void anUnknownCodeShowsTheServersMessage() {
        GetCodeActivity getCode = sendCode("NADIE");
        StandIn.waitFor(() -> StandIn.dialogText(R.id.txtDialogBody) != null);
        assertEquals("El código NADIE no pertenece a ninguna empresa", StandIn.dialogText(R.id.txtDialogBody));
        // The empty default shows that nothing was stored for the refused code.
        assertEquals("", getCode.getSharedPreferences("presto_ks", Context.MODE_PRIVATE).getString("code", ""));
    }

    @Test
    public void noServerShowsTheRequestErrorDialog() throws Exception {
        // Stopped before sending, so the request fails and the request-error header appears.
        standIn.stop();
        GetCodeActivity getCode = sendCode("NORTE01");
        StandIn.waitFor(() -> StandIn.dialogText(R.id.txtDialogHeader) != null);
        assertEquals(getCode.getString(R.string.request_response_error_header), StandIn.dialogText(R.id.txtDialogHeader));
    }

    @Test
    public void loginStoresTheUserAndOpensTheMainScreen() {
        MainActivity main = openMain();
        SessionState session = (SessionState) main.getApplication();
        // Values from StandIn's data for ana: id 1 and name Ana in the session, and "López" stored
        // under the "usuario" preference.
        assertEquals(1, session.getUsuario().getUserId());
        assertEquals("Ana", session.getUsuario().getNombre());
        assertEquals("López", main.getSharedPreferences("presto_ks", Context.MODE_PRIVATE).getString("usuario", ""));
    }

    @Test
    public void aRefusedLoginShowsTheServersMessage() {
        storeCode("NORTE01");
        LoginActivity login = launch();
        logIn(login, "ana", "otraclave");
        StandIn.waitFor(() -> StandIn.dialogText(R.id.txtDialogBody) != null);
        assertEquals("La contraseña es incorrecta", StandIn.dialogText(R.id.txtDialogBody));
        logIn(login, "beto", "clave22");
        // waitFor matches the exact text here because the first dialog's body is already non-null
        // and would satisfy a null check at once.
        StandIn.waitFor(() -> "El usuario está inactivo".equals(StandIn.dialogText(R.id.txtDialogBody)));
    }

    /** Each rule shows its toast and sends nothing: with the server gone, no dialog appears. */
    @Test
    public void invalidFormsShowTheirToastsAndSendNothing() throws Exception {
        // With StandIn stopped, any request sent would end in an error dialog, so the null dialog
        // body at the end shows that none went out.
        standIn.stop();
        GetCodeActivity getCode = sendCode("");
        assertEquals(getCode.getString(R.string.errorCodeEmpty), ShadowToast.getTextOfLatestToast());

        storeCode("NORTE01");
        LoginActivity login = launch();
        logIn(login, "", "secreto1");
        assertEquals(login.getString(R.string.errorUserEmpty), ShadowToast.getTextOfLatestToast());
        // Counting from the reset: an empty password alone gives two toasts, one being
        // errorPassEmpty; "abcde" (5 characters) adds errorPassLength as the third; "abcdefghijk"
        // (11 characters) adds a fourth. So both lengths are refused, while the 8-character
        // secreto1 is accepted.
        ShadowToast.reset();
        logIn(login, "ana", "");
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast(login.getString(R.string.errorPassEmpty)));
        logIn(login, "ana", "abcde");
        assertEquals(login.getString(R.string.errorPassLength), ShadowToast.getTextOfLatestToast());
        logIn(login, "ana", "abcdefghijk");
        assertEquals(4, ShadowToast.shownToastCount());

        StandIn.settle();
        assertNull(StandIn.dialogText(R.id.txtDialogBody));
    }
}
