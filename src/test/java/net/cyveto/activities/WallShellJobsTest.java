/*
 * Drives WallActivity under Robolectric through its navigation drawer, its signed-in header and
 * its view deep links, then checks device registration and the two Firebase services. Each test
 * launches a new wall with the extra "activity" set to "Forums". pick selects a drawer item and
 * waits until content_frame holds the expected fragment. shows searches the window's views for the
 * login prompt. The push test replaces App's static apiService by reflection with a Retrofit
 * client whose interceptor records every call, and clears the field in a finally block so the
 * recording client does not outlive the test.
 */
package net.cyveto.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.cyveto.App;
import net.cyveto.AppTestCase;
import net.cyveto.antichat.R;
import net.cyveto.api.ForumApi;
import net.cyveto.conversations.ConversationsFragment;
import net.cyveto.conversations.ForumListFragment;
import net.cyveto.conversations.NotificationsFragment;
import net.cyveto.conversations.ProfileFragment;
import net.cyveto.conversations.RecentTabsFragment;
import net.cyveto.fcm.MyFirebaseInstanceIDService;
import net.cyveto.fcm.MyFirebaseMessagingService;
import net.cyveto.gson.GsonConverterFactory;
import net.cyveto.utils.Prefs;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okio.Buffer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import retrofit2.Retrofit;

/** WallActivity's drawer, header and deep links, and the push registration. */
public class WallShellJobsTest extends AppTestCase {

    /**
     * Depth-first search for a TextView whose whole text equals the given string, returning true
     * at the first match. Only TextView and ViewGroup are looked into, so text drawn by any other
     * kind of view is not found.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            // Children are visited in index order, and the recursion stops as soon as one subtree
            // reports a hit.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Picks the drawer item and waits until content_frame holds the expected screen. */
    static void pick(WallActivity wall, int item, Class<? extends Fragment> screen) throws Exception {
        // Calls the listener directly with the item looked up in the NavigationView's menu, as a
        // tap on the drawer row would. A fragment transaction is committed asynchronously, so the
        // wait follows.
        wall.onNavigationItemSelected(((NavigationView) wall.findViewById(R.id.nav_view)).getMenu().findItem(item));
        // The wait checks only the class. It passes at once if that type is already in place,
        // which is why callers switch to another screen before expecting the same fragment again.
        await(screen.getSimpleName(), () -> screen.isInstance(wall.getFragmentManager().findFragmentById(R.id.content_frame)));
    }

    @Test
    public void signedOutWallOffersForumsAndFollowsDeepLinks() throws Exception {
        // No signIn is done here, so the wall runs signed out.
        WallActivity wall = launch(WallActivity.class, new Intent().putExtra("activity", "Forums"));
        await("forum list", () -> wall.getFragmentManager().findFragmentById(R.id.content_frame) instanceof ForumListFragment);
        // Each member-only screen, picked while signed out, leaves ForumListFragment in place and
        // shows the login prompt.
        for (int item : new int[] {R.id.nav_profile, R.id.nav_messages, R.id.nav_notifications}) {
            // Going to the recent tabs first means the next wait sees a newly placed
            // ForumListFragment, not the one left over from the previous round.
            pick(wall, R.id.nav_recent, RecentTabsFragment.class);
            pick(wall, item, ForumListFragment.class);
            await("login prompt", () -> shows(wall.getWindow().getDecorView(), "Please login to access this"));
        }
        // The screen the wall opened with is not on the back stack, so Back leaves the wall.
        WallActivity first = launch(WallActivity.class, new Intent().putExtra("activity", "Forums"));
        // A new wall, untouched by the picks above, so a count of zero shows that the opening
        // screen was placed without a back stack entry.
        await("first screen", () -> first.getFragmentManager().findFragmentById(R.id.content_frame) != null);
        assertEquals(0, first.getFragmentManager().getBackStackEntryCount());

        // A VIEW intent with a thread path makes the wall hand off to PostListActivity, with the
        // path's trailing number, 2 here, as thread_id.
        WallActivity thread = launch(WallActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://board.example/threads/2")));
        Intent posts = awaitStarted(thread, PostListActivity.class);
        assertEquals(2, posts.getIntExtra("thread_id", 0));
        // A forums path goes to ThreadListActivity instead, with its number, 3 here, as node_id.
        WallActivity forum = launch(WallActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://board.example/forums/3")));
        assertEquals(3, awaitStarted(forum, ThreadListActivity.class).getIntExtra("node_id", 0));
    }

    @Test
    public void signedInWallShowsTheStoredHeaderAndOpensEachScreen() throws Exception {
        // The four counts are written to Prefs before launch, so the wall can read them while it
        // builds the profile area and the drawer header.
        signIn("demo", "demo");
        Prefs.save("followerCount", 11);
        Prefs.save("followingCount", 12);
        Prefs.save("messageCount", 13);
        Prefs.save("likeCount", 14);
        WallActivity wall = launch(WallActivity.class, new Intent().putExtra("activity", "Forums"));
        // Followers and following show a word after the number, while messages and likes in the
        // drawer header show bare numbers.
        assertEquals("demo", text(wall, R.id.userNameContainer));
        assertEquals("11 Followers", text(wall, R.id.followersCountContainer));
        assertEquals("12 Following", text(wall, R.id.followingCountContainer));
        View header = ((NavigationView) wall.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("demo", ((TextView) header.findViewById(R.id.navbarUserNameContainer)).getText().toString());
        assertEquals("13", ((TextView) header.findViewById(R.id.navbarMessagesCountContainer)).getText().toString());
        assertEquals("14", ((TextView) header.findViewById(R.id.navbarLikesCountContainer)).getText().toString());

        // Signed in, each item opens its own screen. Each pick expects a different class from the
        // one before, so every wait sees a new fragment.
        pick(wall, R.id.nav_profile, ProfileFragment.class);
        pick(wall, R.id.nav_messages, ConversationsFragment.class);
        assertEquals(View.VISIBLE, wall.findViewById(R.id.createConversationButton).getVisibility());
        pick(wall, R.id.nav_recent, RecentTabsFragment.class);
        pick(wall, R.id.nav_notifications, NotificationsFragment.class);
        pick(wall, R.id.nav_forums, ForumListFragment.class);
    }

    @Test
    public void signedInWallRegistersTheDeviceAndTheServicesKeepTokenAndLogMessages() throws Exception {
        // The stand-in keeps no readable record of devices, so the call is watched on its way.
        List<String> calls = new CopyOnWriteArrayList<>();
        // The request body is copied into a Buffer before the call proceeds. peekBody then reads
        // up to 4096 bytes of the reply without consuming it, so Retrofit still gets the full
        // response.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Buffer sent = new Buffer();
            chain.request().body().writeTo(sent);
            Response response = chain.proceed(chain.request());
            calls.add(chain.request().url() + " " + sent.readUtf8() + " -> " + response.code() + " " + response.peekBody(4096).string());
            return response;
        }).build();
        // apiService is static, so set(null, ...) changes it for all code that reads it. The app's
        // own base_url keeps requests going to the same server as before.
        Field api = App.class.getDeclaredField("apiService");
        api.setAccessible(true);
        api.set(null, new Retrofit.Builder().baseUrl(App.getAppContext().getString(R.string.base_url)).client(client)
                .addConverterFactory(GsonConverterFactory.create()).build().create(ForumApi.class));
        try {
            signIn("alice", "alice");
            launch(WallActivity.class, new Intent().putExtra("activity", "Forums"));
            String token = FirebaseInstanceId.getInstance().getToken();
            // Example of a matching record: form body visitor_id=2, the stored auth_token and the
            // Firebase token as device_id, followed by status 200 and the body {"status":1}.
            String expected = "visitor_id=2&token=" + Prefs.getString("auth_token", "") + "&device_id=" + token + " -> 200 {\"status\":1}";
            // The action must appear in the url part and the record must end with the expected
            // text exactly, so the order of the form fields matters.
            await("add-android-device", () -> calls.stream().anyMatch(c -> c.contains("action=add-android-device") && c.endsWith(expected)));
        } finally {
            api.set(null, null);
        }

        // Starting the instance-id service with the refresh action should store the current
        // Firebase token under fcm_token.
        Robolectric.buildService(MyFirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), Prefs.getString("fcm_token", null));

        // A messaging intent with type "conversation" in its extras. The first log entry under the
        // service's tag must contain that pair.
        Robolectric.buildService(MyFirebaseMessagingService.class,
                new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("type", "conversation")).create().startCommand(0, 1);
        assertTrue(ShadowLog.getLogsForTag("MyFirebaseMessagingService").get(0).msg.contains("type=conversation"));
    }
}
