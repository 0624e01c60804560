/*
 * Launches every activity declared in the app's manifest, one after another, and checks that each
 * one puts a view into its content frame. All screens get the same intent, carrying the extras
 * they are opened with. The activity list comes from the package manager, so a screen added to the
 * manifest is covered without changing this test.
 */
package net.cyveto.activities;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import net.cyveto.AppTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ScreensTest extends AppTestCase {

    /** Every activity of the manifest opens, with the extras its callers give, and shows its layout. */
    @Test
    public void everyScreenOpensWithItsViewsBound() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ActivityInfo[] activities = pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
                PackageManager.GET_ACTIVITIES).activities;
        // A floor on the manifest's activity count, so an empty or short activity list cannot let
        // the loop pass without launching anything.
        assertTrue(activities.length >= 16);
        for (ActivityInfo info : activities) {
            // The same intent goes to every screen, so it holds the union of the extras the
            // screens are opened with; a key that a screen does not read stays unused.
            Intent intent = new Intent()
                    .putExtra("thread_id", 1).putExtra("thread_title", "Welcome").putExtra("forum_title", "Forum")
                    .putExtra("node_id", 2).putExtra("forum_id", 2).putExtra("title", "Announcements")
                    .putExtra("user_id", 2).putExtra("username", "alice").putExtra("message", "Hello")
                    .putExtra("conversation_id", 1).putExtra("conversation_title", "Hi")
                    .putExtra("profile_post_id", 1).putExtra("post_date", "Dec 1, 2026").putExtra("like_count", 0)
                    .putExtra("link", "http://127.0.0.1:8089/").putExtra("sub_category_json_array", "[]")
                    .putExtra("attachment_url", "http://127.0.0.1:8089/data/avatars/l/1.png")
                    .putExtra("hash", "0123456789abcdef");
            // asSubclass throws ClassCastException if a manifest entry is not an Activity, which
            // fails the test.
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            Activity screen = launch(type, intent);
            ViewGroup content = screen.findViewById(android.R.id.content);
            assertTrue(info.name + " shows no layout", content.getChildCount() > 0);
        }
    }
}
