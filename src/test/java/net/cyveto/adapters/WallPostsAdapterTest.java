/*
 * Checks WallPostsAdapter.updateLikeState, which takes a LikeEvent of post id, position and liked
 * flag and applies it to the WallPost at that position. Every result is read back from the posts
 * list shared with the adapter.
 */
package net.cyveto.adapters;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import net.cyveto.AppTestCase;
import net.cyveto.forum.LikeEvent;
import net.cyveto.forum.WallPost;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class WallPostsAdapterTest extends AppTestCase {

    private static void assertPost(WallPost post, int likes, boolean liked) {
        assertEquals(likes, post.getLikes());
        assertEquals(liked, post.getLiked());
    }

    @Test
    public void updateLikeStateAppliesOnlyAChangedStateOfThePostAtThatPosition() {
        // Post 7 at position 0 starts unliked with 3 likes; post 8 at position 1 starts liked with
        // 1.
        List<WallPost> posts = Arrays.asList(
                new WallPost(7, 1, 2, 3, 0, "alice", "a", null, 0, false),
                new WallPost(8, 1, 2, 1, 0, "alice", "b", null, 0, true));
        WallPostsAdapter adapter = new WallPostsAdapter(posts, RuntimeEnvironment.getApplication(), true, 1);

        adapter.updateLikeState(new LikeEvent(8, 0, true));   // another post now at that position
        adapter.updateLikeState(new LikeEvent(8, 1, true));   // the state it already has
        assertPost(posts.get(0), 3, false);
        assertPost(posts.get(1), 1, true);

        // A real change moves the count by one, from 3 to 4.
        adapter.updateLikeState(new LikeEvent(7, 0, true));
        adapter.updateLikeState(new LikeEvent(7, 0, true));   // the same event again counts once
        assertPost(posts.get(0), 4, true);

        // Unliking post 8 takes it from 1 like to 0.
        adapter.updateLikeState(new LikeEvent(8, 1, false));
        assertPost(posts.get(1), 0, false);
    }
}
