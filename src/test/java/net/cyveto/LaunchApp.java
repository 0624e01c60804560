/*
 * Starts the app from its launcher entry and follows where it goes. It resolves the manifest's
 * launcher activity and builds it, then, for up to five hops, idles the paused main looper until
 * the current screen starts another activity and builds that one from the started intent. Finally
 * it idles a while longer and walks the last screen's view tree, printing each visible non-empty
 * text. It expects the forum server on port 8089 to be running already.
 */
package net.cyveto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host: the manifest's launcher activity, under Robolectric, against the
 * stand-in forum server already running on base_url. Prints the screen it lands on and its text.
 * Run by the README's start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // With frames paused they come only as the looper clock is advanced, so ongoing animations
        // cannot keep the idling loops below busy.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first matching activity is taken; if nothing resolves, get(0) throws and the run
        // stops.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type, main).setup().get();
        System.out.println("Started " + type.getSimpleName());
        for (int hops = 0; hops < 5; hops++) {
            Intent next = null;
            // At most 500 rounds, each advancing the looper 16 ms and sleeping 10 ms of real time,
            // which lets network threads deliver their answers in between.
            for (int i = 0; i < 500 && next == null; i++) {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
                next = shadowOf(screen).getNextStartedActivity();
                if (next == null) Thread.sleep(10);
            }
            // A screen that starts nothing within the rounds ends the chain and is the one
            // printed.
            if (next == null) break;
            type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // Each hop builds the next activity from the exact intent that was started, so its
            // extras arrive as the app sent them.
            screen = Robolectric.buildActivity(type, next).setup().get();
            System.out.println("Landed on " + type.getSimpleName());
        }
        // A further 200 rounds give the last screen time to load its data before its text is read.
        for (int i = 0; i < 200; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            Thread.sleep(10);
        }
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("Screen " + type.getSimpleName() + " shows:");
        for (String text : texts) System.out.println("  " + text);
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE (both INVISIBLE and GONE) is skipped along with everything
        // under it.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
