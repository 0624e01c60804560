/*
 * Checks that ThreadPostsPresenter hands its view one row per post of a real thread. Ad slots must
 * fall at the set interval, and only the signed-in viewer's likes may be marked. thread() builds
 * the thread through the forum api and saves demo's credentials to Prefs. rows() then runs a
 * presenter against a proxy view that records each post and ad, and waits until hideProgress ends
 * the page. A page that cannot be fetched must leave no rows and show the fetch error toast.
 */
package net.cyveto.postlist;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.cyveto.App;
import net.cyveto.AppTestCase;
import net.cyveto.activities.ForumJobsTest;
import net.cyveto.antichat.R;
import net.cyveto.api.ForumApi;
import net.cyveto.forum.LoginResponse.LoginData;
import net.cyveto.forum.Post;
import net.cyveto.utils.Prefs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ThreadPostsPresenterTest extends AppTestCase {

    /** Alice's posts "1" to "7"; demo (the viewer) likes post 2, alice post 3. */
    private int thread() throws Exception {
        ForumApi api = App.getApiService();
        // Alice writes every post and demo is the viewer, so the two logins give a liked post of
        // each kind.
        LoginData a = api.login("alice", "alice").execute().body().data, d = api.login("demo", "demo").execute().body().data;
        int id = api.threadCreate(a.userId, a.userId, a.authToken, 6, "Rows", "1", "", "").execute().body().data.threadId;
        // Replies "2" to "7" follow the opening post "1", giving seven posts in order.
        for (int i = 2; i <= 7; i++) api.threadReply(a.userId, a.userId, a.authToken, "" + i, id, "").execute();
        // Reading the first page back gives the post ids: index 1 is post "2" and index 2 is post
        // "3".
        List<Post> posts = api.threadView(0, id, "", 20, 1).execute().body().payload.posts;
        api.postLike(d.userId, a.userId, d.authToken, posts.get(1).getPostId()).execute();
        api.postLike(a.userId, a.userId, a.authToken, posts.get(2).getPostId()).execute();
        // Saving demo's id and token makes him the user the presenter reads likes for.
        Prefs.save("user_id", d.userId);
        Prefs.save("auth_token", d.authToken);
        return id;
    }

    /** What page 1 hands the view: "type:message" per post (* when liked), "ad" per ad slot. */
    private List<String> rows(int thread, String adFlag, String interval, int shown) throws Exception {
        List<String> rows = new ArrayList<>();
        // An array, so the handler lambda can set the flag that await polls.
        boolean[] done = {false};
        PostListView view = (PostListView) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {PostListView.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        // The body goes back unchanged, so each row shows the raw message.
                        case "formatPostBody": return args[0];
                        case "getAdEnabledFlag": return adFlag;
                        case "getAdIntervalText": return interval;
                        // Both answers report `shown`, the rows already on screen, which shifts
                        // where the ad slots land.
                        case "getPostOffset": case "indexOfPost": return shown;
                        case "addAdvertisement": rows.add("ad"); return null;
                        case "hideProgress": done[0] = true; return null;
                        case "addPost":
                            Post p = (Post) args[0];
                            // A liked post of type 1 with message "2" becomes "1:2*".
                            rows.add(p.getViewType() + ":" + p.getMessageHtml() + (p.isLiked() ? "*" : ""));
                            return null;
                        default: return null;
                    }
                });
        ThreadPostsPresenter presenter = new ThreadPostsPresenter(view, RuntimeEnvironment.getApplication());
        Bundle args = new Bundle();
        args.putInt("thread_id", thread);
        // Arguments come first, then the ad settings, so the page load already knows the flag and
        // interval.
        presenter.readArguments(args);
        presenter.loadAdSettings();
        presenter.loadPostPage(1, false, false);
        // The page loads asynchronously; hideProgress marks its end.
        await("page", () -> done[0]);
        return rows;
    }

    @Test
    public void postsHandedToTheViewHaveAdSlotsEveryIntervalthRowAndTheViewersLikes() throws Exception {
        // With interval 3 and none shown, ads follow rows 3 and 6: 1,2,3,ad,4,5,6,ad,7.
        int id = thread();
        // Only demo's own like marks a post liked for him.
        assertEquals(Arrays.asList("1:1", "1:2*", "1:3", "ad", "1:4", "1:5", "1:6", "ad", "1:7"), rows(id, "true", "3", 0));
        // After 2 rows already shown the slots fall at rows 3 and 6 of the list, never first.
        assertEquals(Arrays.asList("1:1", "ad", "1:2*", "1:3", "1:4", "ad", "1:5", "1:6", "1:7"), rows(id, "true", "3", 2));
        List<String> plain = Arrays.asList("1:1", "1:2*", "1:3", "1:4", "1:5", "1:6", "1:7");
        // Ads stay off unless the flag is exactly "true" ("TRUE" is not) and the interval parses
        // as a number.
        assertEquals(plain, rows(id, "false", "3", 0));
        assertEquals(plain, rows(id, "TRUE", "3", 0));
        assertEquals(plain, rows(id, "true", "three", 0));
        // With no user saved, no like is marked, not even demo's on post 2.
        Prefs.save("user_id", 0);
        Prefs.save("auth_token", "");
        assertEquals(Arrays.asList("1:1", "1:2", "1:3", "1:4", "1:5", "1:6", "1:7"), rows(id, "false", "0", 0));
    }

    @Test
    public void aPageThatCannotBeFetchedEndsTheProgressAndSaysSo() throws Exception {
        // No network for this test; finally turns it back on even if an assert fails.
        ForumJobsTest.offline(true);
        try {
            // Returning at all shows hideProgress still came, and no post or ad was added.
            assertEquals(new ArrayList<String>(), rows(1, "false", "0", 0));
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_fetching_threads), ShadowToast.getTextOfLatestToast());
        } finally {
            ForumJobsTest.offline(false);
        }
    }
}
