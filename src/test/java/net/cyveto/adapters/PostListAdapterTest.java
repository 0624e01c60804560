/*
 * Binds PostListAdapter into a RecyclerView inside a bare Robolectric activity, then checks post
 * numbering per page and the like button. show fills the shared posts list with six identical
 * liked posts and gives that same list to both the constructor and updateData, along with the
 * page. text binds one position into a new holder of view type 1 and reads a field from it. The
 * like test reads both the live row views and the Post objects, since a click changes the Post
 * held in the list.
 */
package net.cyveto.adapters;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.cyveto.AppTestCase;
import net.cyveto.antichat.R;
import net.cyveto.forum.Post;
import net.cyveto.utils.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PostListAdapterTest extends AppTestCase {

    /**
     * Shared with the adapter, so removing an item here changes what the adapter finds at a
     * position.
     */
    private final List<Post> posts = new ArrayList<>();
    private RecyclerView list;

    /** Six posts of user 2 with 3 likes, liked by the viewer (user 1); no ad rows. */
    private void show(int page) {
        Prefs.save("user_id", 1);
        Prefs.save("auth_token", "token");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        for (int i = 0; i < 6; i++) {
            // Ids 900 to 905, all by user 2 with 3 likes. setViewType(1) matches the type that
            // text() asks the adapter to create.
            Post post = new Post(900 + i, 2, "alice", null, "m", 0, 3);
            post.setFormattedMessage("m");
            post.setLiked(true);
            post.setViewType(1);
            posts.add(post);
        }
        PostListAdapter adapter = new PostListAdapter(posts, activity, 0, activity);
        // The page passed here sets where numbering starts.
        adapter.updateData(posts, activity, page);
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
    }

    /** A view's text in the row at this position, bound into a fresh holder. */
    private String text(int position, int id) {
        // A new holder each time, so the text comes only from this bind and not from a row already
        // on screen.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 1);
        list.getAdapter().bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void withoutAdRowsPostsAreNumberedOnFromThePage() {
        show(3);
        // Page 3 starts at #41, and numbering goes up by one per row to #46 at position 5.
        assertEquals("#41 #46", text(0, R.id.postListItemNumberContainer) + " " + text(5, R.id.postListItemNumberContainer));
    }

    @Test
    public void likeClickMovesTheCountByOneAndKeepsItInThePost() throws Exception {
        show(1);
        // Rows exist only after a layout pass, so the test waits before taking the holder at
        // position 0.
        await("rows", () -> list.getChildCount() > 0);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        TextView button = row.findViewById(R.id.postLikeButton), count = row.findViewById(R.id.postListItemLikeCountContainer);
        // Already liked, so the button offers Unlike and the count reads 3.
        assertEquals("Unlike 3 Likes", button.getText() + " " + count.getText());
        // The first click drops the viewer's like: the label turns to Like, the count to 2, and
        // the Post itself now holds 2.
        button.performClick();
        assertEquals("Like 2 Likes", button.getText() + " " + count.getText());
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals(2, posts.get(0).getLikeCount());
        // Rebinding position 0 gives the same text as the clicked row, which shows the change was
        // stored in the post and not only drawn.
        assertEquals("Like 2 Likes", text(0, R.id.postLikeButton) + " " + text(0, R.id.postListItemLikeCountContainer));
        // A second click restores the like and the count of 3.
        button.performClick();
        assertEquals("Unlike 3 Likes", button.getText() + " " + count.getText());
        assertEquals(3, posts.get(0).getLikeCount());

        // A tap on a row being removed finds no post and is dropped.
        posts.remove(0);
        list.getAdapter().notifyItemRemoved(0);
        button.performClick();
        assertEquals("Unlike 3 Likes", button.getText() + " " + count.getText());
    }
}
