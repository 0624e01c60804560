/*
 * Runs the account screens through their UI against the forum server on port 8089: splash routing,
 * login, sign-up with its date and gender pickers, logout from the wall's drawer, and the licence
 * screen. Each test signs in or plants stored values first, then launches a screen and checks what
 * it starts, the latest toast and the values left in Prefs. Because later screens read what
 * earlier steps stored, the order of steps inside each test matters. Waits go through AppTestCase,
 * which idles the paused main looper until the server's answer has been handled.
 */
package net.cyveto.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import net.cyveto.AppTestCase;
import net.cyveto.antichat.R;
import net.cyveto.utils.Prefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, log in, sign up, log out and the licence message, run as a user runs them. */
public class AccountJobsTest extends AppTestCase {

    /**
     * Sets the text directly, with no key events; the view must be a TextView or the cast throws.
     */
    static void type(android.app.Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    @Test
    public void startOpensTheWallLogsInAgainOrSendsToLogin() throws Exception {
        // With no session stored, the splash still routes to the wall, opened on its Forums page.
        SplashActivity splash = launch(SplashActivity.class, null);
        assertEquals("Forums", awaitStarted(splash, WallActivity.class).getStringExtra("activity"));
        assertTrue(splash.isFinishing());

        signIn("alice", "alice");
        // Wrong values are planted so that the checks below show the splash replaced them from the
        // server's answer instead of keeping what was stored.
        Prefs.save("avatar", "stale");
        Prefs.save("likeCount", -5);
        splash = launch(SplashActivity.class, null);
        assertEquals("Forums", awaitStarted(splash, WallActivity.class).getStringExtra("activity"));
        assertTrue(Prefs.getString("avatar", "").endsWith("/2.png"));
        assertTrue(Prefs.getInt("likeCount", -5) >= 0);
        // The splash stores the ignored users as a JSON array string, in the format Prefs.saveList
        // writes.
        assertEquals("[1]", Prefs.getString("ignored_list", null));

        // A stored password the server rejects makes the splash's login fail, so it routes to
        // LoginActivity and shows the server's message as a toast.
        Prefs.save("password", "not-alice");
        splash = launch(SplashActivity.class, null);
        awaitStarted(splash, LoginActivity.class);
        assertEquals("Incorrect password. Please try again.", ShadowToast.getTextOfLatestToast());

        // No server on the other end: the user is told.
        java.lang.reflect.Field api = net.cyveto.App.class.getDeclaredField("apiService");
        api.setAccessible(true);
        // Swaps the app's cached API for one aimed at port 9 on the loopback address, where the
        // connection is expected to fail.
        api.set(null, new retrofit2.Retrofit.Builder().baseUrl("http://127.0.0.1:9/")
                .addConverterFactory(net.cyveto.gson.GsonConverterFactory.create()).build().create(net.cyveto.api.ForumApi.class));
        // The field is set back to null in finally, as ForumJobsTest.offline(false) also does, so
        // a timed-out wait still restores it.
        try {
            SplashActivity offline = launch(SplashActivity.class, null);
            // The toast appears only after the failed call returns on the main looper, so it is
            // awaited instead of read at once.
            await("network error", () -> offline.getString(R.string.splash_network_error).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            api.set(null, null);
        }
    }

    @Test
    public void loginStoresTheSessionAndOpensTheWall() throws Exception {
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.signUpUsernameField, "demo");
        type(login, R.id.loginPasswordField, "demo");
        login.findViewById(R.id.loginButton).performClick();
        assertEquals("Forums", awaitStarted(login, WallActivity.class).getStringExtra("activity"));
        assertTrue(login.isFinishing());
        assertEquals("Successfully logged in", ShadowToast.getTextOfLatestToast());
        // The id the server gives this account, which also names its avatar file checked below.
        assertEquals(1, Prefs.getInt("user_id", 0));
        assertEquals("demo", Prefs.getString("username", null));
        assertEquals("demo@example.com", Prefs.getString("email", null));
        assertEquals("demo", Prefs.getString("password", null));
        assertFalse(Prefs.getString("auth_token", "").isEmpty());
        assertTrue(Prefs.getString("avatar", "").endsWith("/1.png"));
        for (String count : new String[] {"followerCount", "followingCount", "messageCount", "likeCount"}) {
            assertTrue(count, Prefs.getInt(count, -1) >= 0);
        }
        // An account that ignores nobody is stored as an empty JSON array.
        assertEquals("[]", Prefs.getString("ignored_list", null));
    }

    @Test
    public void signUpRegistersAnAccountThatLogsIn() throws Exception {
        // The nanoTime suffix keeps the name unique, because the server is shared by every test in
        // the JVM and keeps the accounts made earlier.
        String name = "newbie" + System.nanoTime();
        SignUpActivity signUp = launch(SignUpActivity.class, null);
        type(signUp, R.id.signUpUsernameField, name);
        type(signUp, R.id.signUpPasswordField, "secret-" + name);
        type(signUp, R.id.signUpEmailField, name + "@example.org");
        type(signUp, R.id.signUpNicknameField, "Newbie");
        type(signUp, R.id.signUpLocationField, "Lisbon");
        type(signUp, R.id.signUpLanguageField, "pt");
        type(signUp, R.id.signUpCaptchaField, "42");

        signUp.findViewById(R.id.signUpBirthDateField).performClick();
        await("date picker", () -> signUp.getSupportFragmentManager().findFragmentByTag("datePicker") != null);
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) signUp.getSupportFragmentManager()
                .findFragmentByTag("datePicker")).getDialog();
        // The picker's month is zero-based, so 4 appears as month 5 in the field's day/month/year
        // text.
        picker.updateDate(1990, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("date chosen", () -> "17/5/1990".equals(text(signUp, R.id.signUpBirthDateField)));

        signUp.findViewById(R.id.signUpGenderField).performClick();
        await("gender dialog", () -> signUp.getSupportFragmentManager().findFragmentByTag("genderPicker") != null);
        // Item 1 of the gender list is the one expected to show as Female.
        shadowOf((android.app.AlertDialog) ((DialogFragment) signUp.getSupportFragmentManager()
                .findFragmentByTag("genderPicker")).getDialog()).clickOnItem(1);
        assertEquals("Female", text(signUp, R.id.signUpGenderField));

        signUp.findViewById(R.id.signUpButton).performClick();
        // A successful sign-up finishes the screen, so that is awaited before the toast is read.
        await("account created", signUp::isFinishing);
        assertEquals("Your account has been created. Please verify your email.", ShadowToast.getTextOfLatestToast());

        // Logging in with the new name and password shows the account was really created on the
        // server.
        signIn(name, "secret-" + name);
        assertEquals(name + "@example.org", Prefs.getString("email", null));
    }

    @Test
    public void logoutAsksClearsTheSessionAndRebuildsTheSignedOutWall() throws Exception {
        signIn("demo", "demo");
        WallActivity wall = launch(WallActivity.class, new Intent().putExtra("activity", "Forums"));
        // Calls the drawer's selection handler directly rather than opening the drawer and tapping
        // the item.
        wall.onNavigationItemSelected(((android.support.design.widget.NavigationView) wall.findViewById(R.id.nav_view))
                .getMenu().findItem(R.id.nav_logout));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to log out?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Logging out finishes this wall and starts a fresh one.
        Intent again = awaitStarted(wall, WallActivity.class);
        assertTrue(wall.isFinishing());
        assertEquals("", Prefs.getString("auth_token", ""));
        assertEquals("", Prefs.getString("username", ""));
        // The session is cleared before the server answers, so the answer's toast is awaited on
        // its own.
        await("logout answer", () -> "Successfully logged out".equals(ShadowToast.getTextOfLatestToast()));

        // Built from the exact intent logout started, so the rebuilt wall sees the same extras.
        WallActivity signedOut = launch(WallActivity.class, again);
        android.view.Menu menu = ((android.support.design.widget.NavigationView) signedOut.findViewById(R.id.nav_view)).getMenu();
        assertFalse(menu.findItem(R.id.nav_logout).isVisible());
        assertTrue(menu.findItem(R.id.nav_login).isVisible());
    }

    @Test
    public void licenceScreenShowsItsMessage() {
        // The message extra is shown both in the text view and as a toast.
        LicenseExpiryActivity licence = launch(LicenseExpiryActivity.class,
                new Intent().putExtra("message", "Your licence ended on 1 May."));
        assertEquals("Your licence ended on 1 May.", text(licence, R.id.licenseTextView));
        assertEquals("Your licence ended on 1 May.", ShadowToast.getTextOfLatestToast());
    }
}
