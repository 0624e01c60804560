/*
 * Serves a fixed forum tree from a local com.sun HttpServer and checks how ForumListFragment turns
 * it into the groups and children of its expandable list, and what it passes on when a child is
 * opened. The handler answers every path with the body and status held in one-element arrays, so
 * the test can change the reply partway through. App's static apiService is pointed at this server
 * by reflection after the wall launches. In finally, the field is cleared and the server stopped.
 * Each load is started by picking the forums item in the drawer.
 */
package net.cyveto.conversations;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ExpandableListAdapter;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import net.cyveto.App;
import net.cyveto.AppTestCase;
import net.cyveto.activities.WallActivity;
import net.cyveto.antichat.R;
import net.cyveto.api.ForumApi;
import net.cyveto.utils.AnimatedExpandableListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Retrofit;

/** The node-type branches of the forum tree parsing, fed a tree the seeded server does not have. */
public class ForumListFragmentTest extends AppTestCase {

    /**
     * Written with single quotes, which the caller turns into double quotes once the whole tree is
     * joined. extra is placed right after the type, so it must begin with a comma.
     */
    private static String node(int id, int parent, String title, String type, String extra) {
        return "{'node_id':" + id + ",'parent_node_id':" + parent + ",'title':'" + title + "','node_type_id':'" + type + "'" + extra + "}";
    }

    @Test
    public void onlyCategoriesBecomeGroupsAndOnlyKnownChildTypesAreListed() throws Exception {
        // The tree: category Cat A holds Plain (a Forum with can_post_in_forum null), Sub (a
        // Category holding Deep), Link (a LinkForum) and Page. Beside it at the top are Top Forum
        // and the empty category Cat B.
        String tree = ("{'status':1,'data':[" + node(1, 0, "Cat A", "Category", ",'children':["
                + node(2, 1, "Plain", "Forum", ",'can_post_in_forum':null,'children':[]") + ","
                + node(4, 1, "Sub", "Category", ",'children':[" + node(9, 4, "Deep", "Forum", ",'children':[]") + "]") + ","
                + node(5, 1, "Link", "LinkForum", ",'children':[]") + "," + node(6, 1, "Page", "Page", ",'children':[]") + "]") + ","
                + node(7, 0, "Top Forum", "Forum", ",'children':[]") + "," + node(10, 0, "Cat B", "Category", ",'children':[]") + "]}")
                .replace('\'', '"');
        // One-element arrays, because the handler lambda can only capture effectively final locals
        // but must see values the test changes later.
        String[] answer = {tree};
        int[] code = {200};
        // Port 0 lets the system pick a free port, which is read back later through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(code[0], body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        Field api = App.class.getDeclaredField("apiService");
        api.setAccessible(true);
        try {
            // The api is swapped only after launch, so the drawer pick below is the load meant to
            // reach this server.
            WallActivity wall = launch(WallActivity.class, null);
            api.set(null, new Retrofit.Builder().baseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/")
                    .build().create(ForumApi.class));
            wall.onNavigationItemSelected(((NavigationView) wall.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_forums));
            // Runs the pending replace right away, so findFragmentById returns the new fragment.
            wall.getFragmentManager().executePendingTransactions();
            ForumListFragment fragment = (ForumListFragment) wall.getFragmentManager().findFragmentById(R.id.content_frame);
            AnimatedExpandableListView list = fragment.getView().findViewById(R.id.forumList);
            await("forums", () -> list.getExpandableListAdapter() != null);
            ExpandableListAdapter adapter = list.getExpandableListAdapter();

            // Only Cat A and Cat B become groups. Top Forum, a forum at the top level, forms none.
            assertEquals(2, adapter.getGroupCount());
            assertEquals("Cat B", adapter.getGroup(1));
            assertEquals(0, adapter.getChildrenCount(1));
            assertEquals(3, adapter.getChildrenCount(0)); // Page is left out
            View plain = adapter.getChildView(0, 0, false, null, list);
            assertEquals(View.GONE, plain.findViewById(R.id.forumListChildDateContainer).getVisibility()); // no last_post_date

            // Clears activities started earlier, so the next read returns the one this click
            // starts.
            shadowOf(wall).clearNextStartedActivities();
            // performItemClick takes a flat position counted across groups and their children. For
            // this row the extras show can_post_in_forum false and a list naming only Sub and
            // Link.
            list.performItemClick(null, 1, 0);
            Intent forum = shadowOf(wall).getNextStartedActivity();
            assertFalse(forum.getBooleanExtra("can_post_in_forum", true));
            String subCategories = forum.getStringExtra("sub_category_json_array");
            assertTrue(subCategories.contains("\"Sub\"") && subCategories.contains("\"Link\""));
            assertFalse(subCategories.contains("Plain") || subCategories.contains("Page") || subCategories.contains("Top"));
            list.performItemClick(null, 2, 0);
            String deep = shadowOf(wall).getNextStartedActivity().getStringExtra("sub_category_json_array");
            assertTrue(deep.contains("Deep") && !deep.contains("\"Sub\""));

            // A refused request shows the server's message in place of the spinner.
            code[0] = 403;
            // Both arrays are read on each request, so the next fetch gets status 403 and an error
            // body whose message is expected as a toast.
            answer[0] = "{\"status\":0,\"error\":{\"message\":\"Forums are closed\"}}";
            wall.onNavigationItemSelected(((NavigationView) wall.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_forums));
            wall.getFragmentManager().executePendingTransactions();
            // The spinner is taken from the new fragment right after the commit, then checked
            // hidden once the toast has appeared.
            View spinner = wall.getFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(R.id.progressView);
            await("error", () -> "Forums are closed".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.GONE, spinner.getVisibility());
        } finally {
            api.set(null, null);
            server.stop(0);
        }
    }
}
