package net.cyveto;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.net.BindException;
import java.time.Duration;
import java.util.concurrent.Callable;

import net.cyveto.activities.LoginActivity;
import net.cyveto.activities.WallActivity;
import net.cyveto.antichat.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import stub.forum.ForumServer;

/**
 * Base of the app's tests: the stand-in forum server runs in-process on the port that base_url
 * names, and helpers wait for its answers on the paused main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    private static ForumServer server;

    @Before
    public void startServer() throws Exception {
        // Frames come only as the clock moves, so running spinners cannot keep idle() busy.
        ShadowChoreographer.setPaused(true);
        // FileProvider keeps its roots from the first test, whose files folder was another.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        if (server == null) {
            try {
                server = ForumServer.start(8089);
            } catch (BindException alreadyRunning) {
                // Started by an earlier sandbox of this JVM.
            }
        }
    }

    /** Idles the main looper until the condition holds, failing after ten seconds. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }

    /** Waits until the activity starts another one, and returns that intent. */
    public static Intent awaitStarted(final Activity activity, Class<?> target) throws Exception {
        await(target.getSimpleName(), () -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(target.getName());
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    public static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        return ((TextView) view).getText().toString();
    }

    /** Logs in through the login screen, as a user does, and waits for the wall to open. */
    public static void signIn(String username, String password) throws Exception {
        LoginActivity login = launch(LoginActivity.class, null);
        ((TextView) login.findViewById(R.id.signUpUsernameField)).setText(username);
        ((TextView) login.findViewById(R.id.loginPasswordField)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        awaitStarted(login, WallActivity.class);
    }
}
