/*
 * Drives LoginActivity under Robolectric against the NewsBackend rule and checks what a login
 * leaves behind: a toast, whether the screen finishes, and the "loggato" flag in the "login"
 * shared preferences. logIn fills both fields and clicks the button, and loggedIn reads the flag;
 * RegistrationTest reuses loggedIn. The terms test follows the steps in order. The login starts
 * SiteActivity. The switch and button there finish it with RESULT_OK. Only when that result is fed
 * back does the login screen finish logged in.
 */
package it.obvatia.technews.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import it.obvatia.technews.R;
import it.obvatia.technews.SiteActivity;
import it.obvatia.technews.Wait;
import stubs.NewsBackend;

/** The login form, with the terms step. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * A new rule object is built for each test instance, always on port 18080.
     */
    @Rule
    public final NewsBackend backend = new NewsBackend(18080);

    /**
     * Returns straight after the click, so each caller waits with Wait.until for the outcome
     * before asserting.
     */
    static LoginActivity logIn(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    /**
     * Reads the flag with false as the default, so a screen that never wrote it counts as logged
     * out.
     */
    static boolean loggedIn(Activity activity) {
        return activity.getSharedPreferences("login", Context.MODE_PRIVATE).getBoolean("loggato", false);
    }

    @Test
    public void wrongPasswordRefusedWithMessage() {
        LoginActivity login = logIn("reader@example.com", "reader124");
        // Waits for any toast first and then compares its text, so a slow reply cannot fail the
        // assertion early.
        Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong e-mail or password", ShadowToast.getTextOfLatestToast());
        // A refused login keeps the screen open and leaves the flag unset.
        assertFalse(login.isFinishing());
        assertFalse(loggedIn(login));
    }

    @Test
    public void termsNotAcceptedGoesThroughSiteActivityThenLogsIn() {
        LoginActivity login = logIn("newbie@example.com", "newbie123");
        // This account has not accepted the terms, so the login starts SiteActivity instead of
        // finishing, and the flag stays false.
        Wait.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent terms = shadowOf(login).getNextStartedActivity();
        assertEquals(SiteActivity.class.getName(), terms.getComponent().getClassName());
        assertFalse(loggedIn(login));

        // SiteActivity is built from the very intent the login started, so it receives the same
        // extras.
        SiteActivity site = Robolectric.buildActivity(SiteActivity.class, terms).setup().get();
        ((Switch) site.findViewById(R.id.checkAccetto)).setChecked(true);
        site.findViewById(R.id.btnLogin).performClick();
        Wait.until(site::isFinishing);
        // The backend records the acceptance for this account before SiteActivity reports
        // RESULT_OK.
        assertTrue(backend.termsAccepted("newbie@example.com"));
        assertEquals(Activity.RESULT_OK, shadowOf(site).getResultCode());

        // Built activities are not linked to each other, so the site's result is handed to the
        // login by hand, together with the original intent.
        shadowOf(login).receiveResult(terms, Activity.RESULT_OK, shadowOf(site).getResultIntent());
        Wait.until(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(loggedIn(login));
    }
}
