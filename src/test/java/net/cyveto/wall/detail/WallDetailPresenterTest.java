/*
 * Tests WallDetailPresenter against Screen, which records the like count and label, the comment
 * positions and the comments added. toggleLike reads the count from the screen's text and rewrites
 * it at once, before the server answers. The comment tests create a post through WallJobsTest,
 * sign alice in through Prefs, and load one page. They wait until notifyCommentsChanged marks that
 * page shown.
 */
package net.cyveto.wall.detail;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.cyveto.App;
import net.cyveto.AppTestCase;
import net.cyveto.activities.WallJobsTest;
import net.cyveto.forum.CommentItem;
import net.cyveto.forum.LoginResponse;
import net.cyveto.utils.Prefs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class WallDetailPresenterTest extends AppTestCase {

    /** Records what the presenter shows; the like label and count are what the screen holds. */
    private static class Screen implements WallDetailView {
        /**
         * Kept as "<count> Likes" text, so getLikeInfo splits it into the number and the word.
         */
        String likeInfo = "0 Likes";
        String likeButton = "Like";
        final List<Integer> positions = new ArrayList<>();
        final List<CommentItem> comments = new ArrayList<>();
        boolean notified;

        public void setLikeCount(int likeCount) { likeInfo = likeCount + " Likes"; }
        public void setLikeButtonText(String text) { likeButton = text; }
        public String[] getLikeInfo() { return likeInfo.split(" "); }
        public CharSequence getLikeButtonText() { return likeButton; }
        public void setCommentPosition(int position) { positions.add(position); }
        public void notifyCommentsChanged() { notified = true; }
        public void setUsername(String username) { }
        public void setMessage(String message) { }
        public void setPostDate(String postDate) { }
        public void setAvatar(String url) { }
        public void setLikeState(int currentUserId, boolean liked, int postUserId) { }
        public void setHeaderName(String username) { }
        public void addComment(CommentItem commentItem) { comments.add(commentItem); }
        public void clearComments() { }
        public void showLiked() { }
        public void showUnliked() { }
        public String getCommentText() { return ""; }
        public void clearInput() { }
    }

    /**
     * User id 2 is the same value the posts are created with and the comment like is sent with
     * below.
     */
    private static WallDetailPresenter presenter(Screen screen, int postId) {
        WallDetailPresenter presenter = new WallDetailPresenter(screen, RuntimeEnvironment.getApplication());
        Bundle args = new Bundle();
        args.putInt("profile_post_id", postId);
        args.putInt("user_id", 2);
        presenter.readArguments(args);
        return presenter;
    }

    @Test
    public void toggleLikeCountsOneUpOnLikeAndOneDownOnUnlike() throws Exception {
        Screen screen = new Screen();
        // Post 0: the requests go out but the server refuses them, which the toasts count.
        WallDetailPresenter presenter = presenter(screen, 0);
        screen.likeInfo = "3 Likes";
        // From "Like" at 3, a toggle gives 4 and "Unlike"; the second toggle starts from that
        // "Unlike" and takes 1 down to 0.
        presenter.toggleLike();
        assertEquals("4 Likes", screen.likeInfo);
        assertEquals("Unlike", screen.likeButton);

        screen.likeInfo = "1 Likes";
        presenter.toggleLike();
        assertEquals("0 Likes", screen.likeInfo);
        assertEquals("Like", screen.likeButton);
        // Unsigned, the server turns the like requests down; wait for its answers.
        await("refusals", () -> ShadowToast.shownToastCount() == 2);
    }

    /** Signs alice in and gives her wall a post with that many comments. */
    private static int alicesPost(LoginResponse.LoginData alice, int comments) throws Exception {
        // nanoTime makes the post's message differ on every run.
        int postId = WallJobsTest.postWithComments(alice, 2, "post " + System.nanoTime(), comments);
        // The saved token and id make alice the user whose likes the presenter reads.
        Prefs.save("auth_token", alice.authToken);
        Prefs.save("user_id", alice.userId);
        return postId;
    }

    /** A screen on which the presenter has shown one page of the post's comments. */
    private static Screen commentsPage(int postId, int page) throws Exception {
        Screen screen = new Screen();
        presenter(screen, postId).loadComments(page, false);
        // Comments load asynchronously; notifyCommentsChanged marks the page done.
        await("page " + page, () -> screen.notified);
        return screen;
    }

    @Test
    public void commentPositionsCountTenCommentsPerPage() throws Exception {
        int postId = alicesPost(WallJobsTest.login("alice"), 12);
        // Twelve comments at ten per page leave two on page 2, numbered on from page 1: 10 + 0 and
        // 10 + 1.
        assertEquals(Arrays.asList(10, 11), commentsPage(postId, 2).positions);
    }

    @Test
    public void commentsShowLikedOnlyWhenTheUserIsAmongTheirLikers() throws Exception {
        LoginResponse.LoginData alice = WallJobsTest.login("alice");
        int postId = alicesPost(alice, 3);
        // Alice likes the first comment of page 1 directly through the api.
        App.getApiService().wallLikeComment(alice.userId, 2, alice.authToken, postId,
                commentsPage(postId, 1).comments.get(0).getCommentId()).execute();

        List<Boolean> liked = new ArrayList<>();
        // A fresh screen and presenter load page 1 again, after the like.
        for (CommentItem comment : commentsPage(postId, 1).comments) liked.add(comment.isLiked());
        assertEquals(Arrays.asList(true, false, false), liked);
    }
}
