/*
 * Checks RegistrationActivity's field validation and a full sign-up against the NewsBackend rule.
 * The helpers type into an EditText, read back its error text, and scan the backend's recorded
 * request lines for a register call. The first test shows validation runs in two stages: an
 * unchecked terms switch blocks everything with a toast, and only then does each field get its own
 * error. The second test starts the form from LoginActivity's register button. It fails once on an
 * e-mail already in use, then succeeds with a new one and passes the credentials back so the login
 * screen finishes too.
 */
package it.obvatia.technews.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import it.obvatia.technews.R;
import it.obvatia.technews.Wait;
import stubs.NewsBackend;

/** The registration form, its messages, and the automatic login. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    @Rule
    public final NewsBackend backend = new NewsBackend(18080);

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Gives null when the field has no error, and otherwise a String, so assertions can compare
     * against plain literals.
     */
    private static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Matches on the "POST /register" prefix, so the call is caught whatever follows the path.
     */
    private boolean registerSent() {
        return backend.requests().stream().anyMatch(r -> r.startsWith("POST /register"));
    }

    @Test
    public void termsOffOrBadFieldsShowMessagesAndSendNothing() {
        RegistrationActivity form = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        // With the switch off only the toast appears and the first-name field stays unmarked, so
        // field checks run only after the terms are accepted.
        form.submitButton.performClick();
        assertEquals(form.getString(R.string.caption_termini_condizioni), ShadowToast.getTextOfLatestToast());
        assertNull(error(form, R.id.firstNameField));

        ((Switch) form.findViewById(R.id.termsSwitch)).setChecked(true);
        // The first name is left empty, "nobody@" has no domain part, and "abc" has 3 characters
        // against the minimum of 6, so all three fields get their messages in one click.
        type(form, R.id.emailField, "nobody@");
        type(form, R.id.passwordField, "abc");
        form.submitButton.performClick();
        assertEquals("Campo obbligatorio", error(form, R.id.firstNameField));
        assertEquals("Indirizzo e-mail non valido", error(form, R.id.emailField));
        assertEquals("La password deve avere almeno 6 caratteri", error(form, R.id.passwordField));
        // Waits for idle before checking, so a request queued by the click would already be
        // recorded.
        Wait.idle();
        assertFalse(registerSent());
    }

    @Test
    public void newAccountRegistersLogsInAndReturnsCredentials() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_register_button).performClick();
        // The intent LoginActivity started is kept, because the form's result is later delivered
        // back against it.
        Intent started = shadowOf(login).getNextStartedActivity();
        RegistrationActivity form = Robolectric.buildActivity(RegistrationActivity.class, started).setup().get();
        type(form, R.id.firstNameField, "Ada");
        type(form, R.id.lastNameField, "Nova");
        // Clicking the field opens a DatePickerDialog, and its positive button writes the date
        // into the form. Calendar months are zero-based, so Calendar.MARCH is 2.
        form.birthDateField.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, Calendar.MARCH, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();
        form.maleRadio.setChecked(true);
        type(form, R.id.emailField, "reader@example.com");
        type(form, R.id.passwordField, "secret99");
        type(form, R.id.passwordConfirmField, "secret99");
        form.termsSwitch.setChecked(true);
        form.submitButton.performClick();
        // The first attempt uses an address that is already registered. The form shows the toast
        // and stays open, keeping every other field for the retry.
        Wait.until(() -> "This e-mail is already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());

        // Only the e-mail changes, and this second click succeeds.
        type(form, R.id.emailField, "ada@example.com");
        form.submitButton.performClick();
        Wait.until(form::isFinishing);
        Intent result = shadowOf(form).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals("ada@example.com", result.getStringExtra("username"));
        assertEquals("secret99", result.getStringExtra("password"));
        // The male radio is stored as "m". The birth date is stored as the milliseconds of
        // midnight on that day, matching a GregorianCalendar built in the test's default time
        // zone.
        assertEquals("m", backend.user("ada@example.com").get("gender").asText());
        assertEquals(new GregorianCalendar(1990, Calendar.MARCH, 5).getTimeInMillis(),
                backend.user("ada@example.com").get("birthDate").asLong());
        // Registering also logs in: the "loggato" flag is already set before the login screen sees
        // the result.
        assertTrue(LoginTest.loggedIn(form));

        // Feeding the form's result to LoginActivity makes it finish with RESULT_OK as well.
        shadowOf(login).receiveResult(started, Activity.RESULT_OK, result);
        Wait.until(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }
}
