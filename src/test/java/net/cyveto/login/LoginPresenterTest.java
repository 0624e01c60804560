/*
 * Drives LoginActivity's form under Robolectric through blank fields, an unknown user and a wrong
 * password. submit launches a new login screen, fills both fields with setText and clicks the
 * login button. While a request is outstanding the button is not clickable, so the button becoming
 * clickable again marks the end of a refused attempt.
 */
package net.cyveto.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import net.cyveto.AppTestCase;
import net.cyveto.activities.LoginActivity;
import net.cyveto.activities.WebBrowserActivity;
import net.cyveto.antichat.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The login form's error branches. */
public class LoginPresenterTest extends AppTestCase {

    private static LoginActivity submit(String username, String password) {
        LoginActivity login = launch(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.signUpUsernameField)).setText(username);
        ((EditText) login.findViewById(R.id.loginPasswordField)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        return login;
    }

    @Test
    public void emptyFieldsShowErrorsAndSendNothing() throws Exception {
        LoginActivity login = submit("", "");
        assertEquals("Field cannot be left blank", ((EditText) login.findViewById(R.id.signUpUsernameField)).getError().toString());
        assertEquals("Field cannot be left blank", ((EditText) login.findViewById(R.id.loginPasswordField)).getError().toString());
        // With blank fields no request starts, so the button stays clickable.
        assertTrue(login.findViewById(R.id.loginButton).isClickable());
        // A wait that is true at once, used to let the app run briefly before checking that no
        // toast appeared and no activity started.
        await("a moment", () -> true);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        // Typed through the keyboard's connection, as a user types, which clears the errors.
        for (int field : new int[] {R.id.signUpUsernameField, R.id.loginPasswordField}) {
            // commitText enters demo in each field through the input connection. The credentials
            // demo/demo are then accepted and the wall opens.
            login.findViewById(field).onCreateInputConnection(new EditorInfo()).commitText("demo", 1);
        }
        login.findViewById(R.id.loginButton).performClick();
        awaitStarted(login, net.cyveto.activities.WallActivity.class);
    }

    @Test
    public void refusalsShowTheServerMessageAndItsLink() throws Exception {
        LoginActivity login = submit("nobody", "x");
        // Disabled right after the click while the request is in flight.
        assertFalse(login.findViewById(R.id.loginButton).isClickable());
        await("refusal", () -> login.findViewById(R.id.loginButton).isClickable());
        assertEquals("The requested user 'nobody' could not be found.", ShadowToast.getTextOfLatestToast());

        // A known user with a wrong password gets an alert dialog instead of a toast. Its neutral
        // button opens the lost-password page in WebBrowserActivity.
        LoginActivity again = submit("demo", "wrong");
        await("refusal with link", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Incorrect password. Please try again.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        String link = awaitStarted(again, WebBrowserActivity.class).getStringExtra("link");
        assertEquals("http://127.0.0.1:8089/lost-password", link);
    }
}
