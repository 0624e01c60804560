/*
 * Checks that OtherUserWallPresenter drops wall posts flagged is_moderated or is_deleted. It must
 * also mark a post liked only when the user id saved in Prefs is in its like_users. A local
 * HttpServer answers every request with one fixed page. App's static apiService is pointed at that
 * server by reflection only while the presenter is constructed, and is restored before posts are
 * loaded.
 */
package net.cyveto.userwall;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import net.cyveto.App;
import net.cyveto.AppTestCase;
import net.cyveto.api.ForumApi;
import net.cyveto.forum.LikeEvent;
import net.cyveto.forum.WallPost;
import net.cyveto.gson.GsonConverterFactory;
import net.cyveto.utils.Prefs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Retrofit;

public class OtherUserWallPresenterTest extends AppTestCase {

    /**
     * `flag` is inserted as raw JSON and must end in a comma, e.g. "\"is_moderated\":true,".
     */
    private static String post(int id, String flag, String likeUsers) {
        return "{\"profile_post_id\":" + id + ",\"user_id\":2,\"message\":\"m" + id + "\"," + flag
                + "\"like_users\":[" + likeUsers + "]}";
    }

    /**
     * The stand-in server keeps no moderated or deleted posts, so one wall page is answered here,
     * by a server of the test's own, to a presenter built while the api points at it.
     */
    @Test
    public void loadPostsHidesModeratedAndDeletedPostsAndReadsLikedFromLikeUsers() throws Exception {
        // Post 1 is liked by users 1 and 3, posts 2 and 3 are flagged, and post 4 is liked only by
        // user 3.
        byte[] page = ("{\"status\":1,\"data\":[" + post(1, "", "{\"user_id\":1},{\"user_id\":3}") + ","
                + post(2, "\"is_moderated\":true,", "") + "," + post(3, "\"is_deleted\":true,", "") + ","
                + post(4, "", "{\"user_id\":3}") + "]}").getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, read back when the base url is built.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same page, whatever the presenter asks for.
        http.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        http.start();
        // User 1 is the viewer, so post 1 counts as liked and post 4 does not.
        Prefs.save("user_id", 1);
        ArrayList<ArrayList<WallPost>> shown = new ArrayList<>();
        OtherUserWallView view = new OtherUserWallView() {
            public void showPosts(ArrayList<WallPost> posts) { shown.add(posts); }
            public void setAvatar(String avatar) { }
            public void setUsername(String username) { }
            public void setFollowerCount(int followerCount) { }
            public void setFollowingCount(int followingCount) { }
            public void showPostList() { }
            public void showEmptyView() { }
            public void showError() { }
            public void onPostCreated() { }
            public void updateLikeState(LikeEvent likeEvent) { }
        };

        // A static field, so get and set take null as the instance.
        Field api = App.class.getDeclaredField("apiService");
        api.setAccessible(true);
        Object forumApi = App.getApiService();
        OtherUserWallPresenter presenter;
        try {
            api.set(null, new Retrofit.Builder().baseUrl("http://127.0.0.1:" + http.getAddress().getPort() + "/")
                    .addConverterFactory(GsonConverterFactory.create()).build().create(ForumApi.class));
            presenter = new OtherUserWallPresenter(view, RuntimeEnvironment.getApplication());
        } finally {
            // Restored in finally, so later code sees the usual api even if construction throws.
            api.set(null, forumApi);
        }
        presenter.readArguments(new Bundle());
        presenter.loadPosts(1, false);
        // showPosts arrives asynchronously, after the server's answer is parsed.
        await("wall page", () -> !shown.isEmpty());
        http.stop(0);

        ArrayList<WallPost> posts = shown.get(0);
        // Posts 2 and 3 are gone, and posts 1 and 4 keep their order.
        assertEquals(2, posts.size());
        assertEquals(1, posts.get(0).getProfilePostId());
        assertEquals(true, posts.get(0).getLiked());
        assertEquals(4, posts.get(1).getProfilePostId());
        assertEquals(false, posts.get(1).getLiked());
    }
}
