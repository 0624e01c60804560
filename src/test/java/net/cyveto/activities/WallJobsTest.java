/*
 * Exercises WallActivity, OtherUsersWallActivity and WallPostDetailActivity, with content set up
 * through the app's api client as another user. Rows are found by their message text among
 * laid-out holders, so each lookup waits until the list has bound the row. The detail screen is
 * opened for a result with request code 5 and closed through Up. In between, the wall's controller
 * is paused and stopped, then restarted before the result is delivered, so the wall goes through
 * the lifecycle it would on a device.
 */
package net.cyveto.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import net.cyveto.App;
import net.cyveto.AppTestCase;
import net.cyveto.antichat.R;
import net.cyveto.api.ForumApi;
import net.cyveto.conversations.ProfileFragment;
import net.cyveto.forum.LoginResponse;
import net.cyveto.links.ProfileLinkSpan;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Own wall, another user's wall and the wall post detail, run as a user runs them. */
public class WallJobsTest extends AppTestCase {

    /** Logs in through the app's api client, for setting up content by another user. */
    public static LoginResponse.LoginData login(String user) throws Exception {
        return App.getApiService().login(user, user).execute().body().data;
    }

    /** Writes a post on the wall with that many comments, as the given user; returns its id. */
    public static int postWithComments(LoginResponse.LoginData a, int wallUserId, String message,
                                       int comments) throws Exception {
        ForumApi api = App.getApiService();
        // The new post's id is read back as the first post of page 1 with one post per page, which
        // relies on the newest post coming first.
        api.wallCreatePost(a.userId, wallUserId, a.authToken, message).execute();
        int id = api.wall(a.userId, wallUserId, 1, 1, a.authToken).execute().body().posts.get(0)
                .getProfilePostId();
        // Comments are numbered from 0, so 11 comments give "comment 0" to "comment 10".
        for (int i = 0; i < comments; i++) {
            api.wallReplyPost(a.userId, wallUserId, a.authToken, id, "comment " + i).execute();
        }
        return id;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The laid-out row whose message (or comment) text is the given one. */
    private static View row(RecyclerView list, int textId, String message) {
        // Only positions the list has laid out have a holder; the rest are skipped, so null means
        // the row is not found yet, not that it is absent.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && message.equals(text(holder.itemView, textId))) {
                return holder.itemView;
            }
        }
        return null;
    }

    /** A text of the wall row with that message, or null while it is not laid out. */
    private static String rowText(RecyclerView list, String message, int id) {
        View row = row(list, R.id.postMessageContainer, message);
        return row == null ? null : text(row, id);
    }

    private static View awaitRow(RecyclerView list, String message) throws Exception {
        await(message, () -> row(list, R.id.postMessageContainer, message) != null);
        return row(list, R.id.postMessageContainer, message);
    }

    private static RecyclerView openProfile(WallActivity wall) throws Exception {
        // The fragment shown before is kept, so the wait needs a new ProfileFragment instance. A
        // second call therefore returns the fresh list, not the old one.
        Fragment before = wall.getFragmentManager().findFragmentById(R.id.content_frame);
        NavigationView nav = wall.findViewById(R.id.nav_view);
        wall.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_profile));
        await("profile", () -> {
            Fragment shown = wall.getFragmentManager().findFragmentById(R.id.content_frame);
            return shown instanceof ProfileFragment && shown != before && shown.getView() != null;
        });
        return wall.getFragmentManager().findFragmentById(R.id.content_frame).getView()
                .findViewById(R.id.profilePostsRecyclerView);
    }

    /**
     * Opens the detail screen from a wall row as request code 5 (the wall stops meanwhile, as on a
     * device, which also ends its exit transition).
     */
    private static WallPostDetailActivity openDetail(ActivityController<?> wall, View row, int clicked) {
        row.findViewById(clicked).performClick();
        // Both row targets, the whole item and the reply button, must start the detail with
        // request code 5.
        ShadowActivity.IntentForResult started = shadowOf(wall.get()).getNextStartedActivityForResult();
        assertEquals(5, started.requestCode);
        // Pausing and stopping the wall before the detail launches matches a device, where the
        // wall goes into the background.
        wall.pause().stop();
        return launch(WallPostDetailActivity.class, started.intent);
    }

    /** Up on the detail screen, its result delivered as the wall comes back. */
    private static void closeDetail(ActivityController<?> wall, WallPostDetailActivity detail) {
        // Up on the detail sets RESULT_OK; the result intent it carries goes back to the wall.
        detail.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // Restart, then the result, then resume: the order on a device, where onActivityResult
        // runs before onResume.
        wall.restart();
        shadowOf(wall.get()).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(),
                shadowOf(detail).getResultIntent());
        wall.resume();
    }

    /** A user's scroll, up a little then to the end. */
    private static void scroll(RecyclerView list) {
        list.scrollBy(0, -1);
        list.scrollBy(0, 100000);
    }

    private static void awaitToast(String text) throws Exception {
        await(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void ownWallShowsPostsTakesANewOneAndAppliesALikeFromTheDetail() throws Exception {
        String byAlice = "to demo " + System.nanoTime();
        // User id 1 is the wall that demo opens below as his own profile.
        postWithComments(login("alice"), 1, byAlice, 0);
        signIn("demo", "demo");
        ActivityController<WallActivity> controller = Robolectric.buildActivity(WallActivity.class).setup();
        WallActivity wall = controller.get();
        RecyclerView list = openProfile(wall);
        // alice's post on demo's wall can be liked by demo.
        assertEquals("Like", text(awaitRow(list, byAlice), R.id.postLikeButton));

        String mine = "on my wall " + System.nanoTime();
        ((TextView) wall.findViewById(R.id.profilePostInput)).setText(mine);
        wall.findViewById(R.id.profilePostSend).performClick();
        // demo's own post offers no like button.
        assertEquals(View.INVISIBLE, awaitRow(list, mine).findViewById(R.id.postLikeButton).getVisibility());

        // Alice's post is now the second row: the detail must hand back its id and position.
        WallPostDetailActivity detail = openDetail(controller, awaitRow(list, byAlice), R.id.postItemLinearLayout);
        detail.findViewById(R.id.postDetailLikeButton).performClick();
        awaitToast("Post liked");
        closeDetail(controller, detail);
        // The detail's result tells the wall which row to update, so the row shows Unlike and 1
        // Likes without a reload.
        await("row liked", () -> "Unlike".equals(rowText(list, byAlice, R.id.postLikeButton))
                && "1 Likes".equals(rowText(list, byAlice, R.id.postLikeCountContainer)));

        // A fresh load reads the liked state from like_users.
        RecyclerView reloaded = openProfile(wall);
        assertEquals("Unlike", text(awaitRow(reloaded, byAlice), R.id.postLikeButton));
    }

    @Test
    public void otherUsersWallFromAProfileLinkShowsTheUserTakesPostsAndStartsAMessage() throws Exception {
        signIn("alice", "alice");
        WallActivity host = launch(WallActivity.class, null);
        // The span click starts the other user's wall. demo is shown with 1 follower and 1
        // following, as the server's data holds.
        new ProfileLinkSpan(host, 1, 2).onClick(null);
        OtherUsersWallActivity wall = launch(OtherUsersWallActivity.class,
                awaitStarted(host, OtherUsersWallActivity.class));

        await("details", () -> "1 Followers".equals(text(wall, R.id.userWallFollowersCountContainer))
                && "1 Following".equals(text(wall, R.id.userWallFollowingCountContainer)));
        assertEquals("demo", text(wall, R.id.userWallUsernameContainer));
        RecyclerView list = wall.findViewById(R.id.userWallPostsRecyclerView);
        await("posts", () -> list.getAdapter().getItemCount() > 0);

        wall.findViewById(R.id.userWallPostSend).performClick();
        // Sending an empty post only shows a toast.
        assertEquals("Post cannot be empty", ShadowToast.getTextOfLatestToast());
        String message = "to demo's wall " + System.nanoTime();
        ((TextView) wall.findViewById(R.id.userWallPostInput)).setText(message);
        wall.findViewById(R.id.userWallPostSend).performClick();
        awaitRow(list, message);
        assertEquals("", text(wall, R.id.userWallPostInput));

        // The send message item opens CreateConversationActivity with the wall owner's username
        // filled in.
        wall.onOptionsItemSelected(new RoboMenuItem(R.id.action_send_message));
        Intent next = shadowOf(wall).getNextStartedActivity();
        assertEquals(CreateConversationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("demo", next.getStringExtra("username"));
    }

    @Test
    public void postDetailPagesCommentsLikesRepliesRefreshesAndReturnsTheLike() throws Exception {
        String message = "eleven comments " + System.nanoTime();
        // Eleven comments: page 1 shows 10, and the next page the eleventh.
        postWithComments(login("alice"), 2, message, 11);
        signIn("demo", "demo");
        // user_id 2 is alice's wall, the one alice posted on.
        Intent toAlice = new Intent().putExtra("user_id", 2);
        ActivityController<OtherUsersWallActivity> controller =
                Robolectric.buildActivity(OtherUsersWallActivity.class, toAlice).setup();
        RecyclerView list = controller.get().findViewById(R.id.userWallPostsRecyclerView);
        WallPostDetailActivity detail = openDetail(controller, awaitRow(list, message), R.id.postReplyButton);

        assertEquals("alice", text(detail, R.id.postDetailUsernameContainer));
        assertEquals(message, text(detail, R.id.postDetailMessageContainer));
        RecyclerView comments = detail.findViewById(R.id.postCommentsList);
        // The condition also requires laid-out children, so getChildAt(0) below is a bound
        // comment.
        await("page 1", () -> comments.getAdapter().getItemCount() == 10 && comments.getChildCount() > 0);

        View first = comments.getChildAt(0);
        first.findViewById(R.id.postCommentLikeButton).performClick();
        awaitToast("Comment liked");
        assertEquals("1 Likes", text(first, R.id.postCommentLikeCountContainer));

        detail.findViewById(R.id.postDetailLikeButton).performClick();
        awaitToast("Post liked");
        assertEquals("1 Likes", text(detail, R.id.postDetailLikeCountContainer));
        assertEquals("Unlike", text(detail, R.id.postDetailLikeButton));

        // Scrolling to the end loads page 2; the second scroll finds no more pages and must leave
        // 11.
        scroll(comments);
        await("page 2", () -> comments.getAdapter().getItemCount() == 11);
        scroll(comments);

        String reply = "reply " + System.nanoTime();
        ((TextView) detail.findViewById(R.id.wallPostDetailReply)).setText(reply);
        detail.findViewById(R.id.postDetailReplyButton).performClick();
        awaitToast("Comment successfully posted");
        // After a reply the comments load again from page 1, so the count drops to 10. The reply,
        // the 12th comment, then appears on page 2.
        await("reloaded from page 1", () -> comments.getAdapter().getItemCount() == 10);
        assertEquals("", text(detail, R.id.wallPostDetailReply));
        scroll(comments);
        await("reply on page 2", () -> comments.getAdapter().getItemCount() == 12
                && row(comments, R.id.postCommentMessageContainer, reply) != null);

        // Pull-to-refresh also resets the comments to page 1.
        detail.onRefresh();
        await("refreshed", () -> comments.getAdapter().getItemCount() == 10);

        closeDetail(controller, detail);
        // The like that was made on the post in the detail reaches the wall row through the
        // result.
        await("row liked", () -> "Unlike".equals(rowText(list, message, R.id.postLikeButton)));
    }
}
