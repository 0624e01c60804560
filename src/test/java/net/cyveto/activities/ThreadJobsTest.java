/*
 * Drives the thread screens end to end against the forum server that the app's api client talks
 * to. A helper builds a fresh thread through that client, and the post list screen is launched on
 * it. Each test then clicks through the UI and checks both the rows and the server's state, which
 * it reads back through the api. The helper row binds an adapter position into a new holder, so
 * rows off the screen can be read, while holder returns only rows the list has laid out.
 */
package net.cyveto.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import javax.imageio.ImageIO;

import net.cyveto.App;
import net.cyveto.AppTestCase;
import net.cyveto.antichat.R;
import net.cyveto.conversations.RecentTabsFragment;
import net.cyveto.api.ForumApi;
import net.cyveto.forum.LoginResponse.LoginData;
import net.cyveto.forum.Post;
import net.cyveto.utils.Prefs;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

/** Reading a thread, likes, quick and full replies, the media view and recent posts, as a user runs them. */
public class ThreadJobsTest extends AppTestCase {

    /**
     * The app's own api client, used both to set up data as other users and to check the server
     * after UI actions.
     */
    private final ForumApi api = App.getApiService();

    /**
     * Logs in with the username as the password too, and returns the session data that later calls
     * need: the user id and auth token.
     */
    private LoginData login(String name) throws IOException {
        return api.login(name, name).execute().body().data;
    }

    /** A thread by alice in Music: her first post, one by demo, then alice's numbered posts. */
    private int thread(String first, int more) throws IOException {
        LoginData a = login("alice"), d = login("demo");
        // Node 6 is the Music forum, the one ThreadListActivity is opened on later. The nanoTime
        // title keeps threads from different runs apart.
        int id = api.threadCreate(a.userId, a.userId, a.authToken, 6, "T" + System.nanoTime(), first, "", "")
                .execute().body().data.threadId;
        api.threadReply(d.userId, d.userId, d.authToken, "mine", id, "").execute();
        // Numbering starts at 3, so each reply's text matches its post number. For example, more =
        // 22 adds "post 3" to "post 24", 24 posts in all.
        for (int i = 3; i < more + 3; i++) api.threadReply(a.userId, a.userId, a.authToken, "post " + i, id, "").execute();
        return id;
    }

    private List<Post> posts(int thread) throws IOException {
        // Reads page 1 with 100 posts per page, enough for every thread these tests build, so list
        // index i is post number i + 1.
        return api.threadView(0, thread, "", 100, 1).execute().body().payload.posts;
    }

    /**
     * Launches the post list and returns once the adapter holds exactly rows items and at least
     * one child is laid out, so callers can read holders straight away.
     */
    private static PostListActivity open(Intent intent, int rows) throws Exception {
        PostListActivity activity = launch(PostListActivity.class, intent);
        await("rows", () -> list(activity).getAdapter().getItemCount() == rows && list(activity).getChildCount() > 0);
        return activity;
    }

    private static Intent thread(int id) {
        return new Intent().putExtra("thread_id", id).putExtra("thread_title", "T");
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.postListRecyclerView);
    }

    /** The row at this position, bound into a fresh holder by the list's adapter. */
    private static View row(Activity activity, int position) {
        RecyclerView list = list(activity);
        RecyclerView.Adapter adapter = list.getAdapter();
        // A holder created and bound outside the list can read any position, laid out or not, and
        // leaves the list's own holders untouched.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString().trim();
    }

    private static String number(Activity activity, int position) {
        return text(row(activity, position), R.id.postListItemNumberContainer);
    }

    private static View holder(Activity activity, int position) {
        // Unlike row, this returns the view the list itself shows, so clicks and the activity's
        // visibility changes land here. For a position that is not laid out, this throws
        // NullPointerException.
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void readThreadPagesFormattedNumberedPostsWithAdRowsAndJumpsToUnread() throws Exception {
        signIn("demo", "demo");
        // 24 posts. The first uses a bold tag and an escaped character that must render as the
        // accented letter in the expected text.
        int id = thread("[B]bold[/B] caf\\u00e9", 22);
        // 23 rows: page 1's 20 posts plus ad rows at positions 5, 11 and 17, which follow posts 5,
        // 10 and 15.
        PostListActivity activity = open(thread(id), 23);
        // 20 posts, and an ad row after every 5.
        for (int i = 0; i < 23; i++) assertEquals("row " + i, i % 6 == 5 ? 2 : 1, list(activity).getAdapter().getItemViewType(i));
        // Rows with i % 6 == 5 have view type 2, the ads; position 5 must bind an ad view.
        assertTrue(row(activity, 5).findViewById(R.id.adView) != null);
        TextView first = row(activity, 0).findViewById(R.id.postListItemMessageContainer);
        assertEquals("bold café", first.getText().toString().trim());
        // The first four characters, "bold", must carry exactly one StyleSpan, which comes from
        // the bold tag.
        assertEquals(1, ((Spanned) first.getText()).getSpans(0, 4, StyleSpan.class).length);
        // Position 6 is post #6 because one ad sits before it; position 22 is the last post of
        // page 1, #20.
        assertEquals("#1 #6 #20", number(activity, 0) + " " + number(activity, 6) + " " + number(activity, 22));
        assertEquals("Page 1 of 2", text(activity, R.id.postListPageLabel));

        activity.findViewById(R.id.postListNextPage).performClick();
        // Page 2 holds the last 4 of 24 posts and no ad row, since fewer than 6 rows never reach
        // position 5.
        await("page 2", () -> list(activity).getAdapter().getItemCount() == 4 && text(activity, R.id.postListPageLabel).equals("Page 2 of 2"));
        assertEquals("#21", number(activity, 0));

        // Read to the end; a new post is unread, and the row in demo's list of the forum opens its page.
        LoginData a = login("alice");
        // A 25th post, written after demo has read page 2, is the unread one.
        api.threadReply(a.userId, a.userId, a.authToken, "unread one", id, "").execute();
        ThreadListActivity music = launch(ThreadListActivity.class, new Intent().putExtra("node_id", 6).putExtra("title", "Music"));
        RecyclerView threads = music.findViewById(R.id.threadListRecyclerView);
        await("threads", () -> threads.getChildCount() > 0);
        threads.getChildAt(0).findViewById(R.id.threadListItemRootLayout).performClick();
        Intent opened = awaitStarted(music, PostListActivity.class);
        assertEquals(id, opened.getIntExtra("thread_id", 0));
        // The thread row opens on the page with the unread post: page 2 now has 5 posts, and the
        // last of them is #25.
        PostListActivity again = open(opened, 5);
        assertEquals("Page 2 of 2", text(again, R.id.postListPageLabel));
        assertEquals("#25", number(again, 4));

        // A notification's post opens the thread too.
        PostListActivity fromAlert = open(thread(id).putExtra("load_content_id", posts(id).get(24).getPostId()), 23);
        assertEquals("#1", number(fromAlert, 0));
    }

    @Test
    public void likeUpdatesTheRowAtOnceAndTogglesOnServerNotForOwnIgnoredOrGuest() throws Exception {
        signIn("demo", "demo");
        int id = thread("like me", 0);
        PostListActivity activity = open(thread(id), 2);
        // Row 1 is demo's own post, so it offers no like button.
        assertEquals(View.INVISIBLE, holder(activity, 1).findViewById(R.id.postLikeButton).getVisibility());
        View row = holder(activity, 0);
        TextView button = row.findViewById(R.id.postLikeButton), count = row.findViewById(R.id.postListItemLikeCountContainer);

        // The button text and the count change at once, before the server answers; the server's
        // count is then checked by polling posts(id).
        button.performClick();
        assertEquals("Unlike 1 Likes", button.getText() + " " + count.getText());
        assertEquals(View.VISIBLE, count.getVisibility());
        await("liked on the server", () -> posts(id).get(0).getLikeCount() == 1);

        button.performClick();
        assertEquals("Like 0 Likes", button.getText() + " " + count.getText());
        // At zero likes the count is hidden again.
        assertEquals(View.INVISIBLE, count.getVisibility());
        await("unliked on the server", () -> posts(id).get(0).getLikeCount() == 0);

        // alice ignores demo: his post shows the ignored text and no like button.
        signIn("alice", "alice");
        PostListActivity alice = open(thread(id), 2);
        assertEquals(activity.getString(R.string.ignored_user), text(row(alice, 1), R.id.postListItemMessageContainer));
        assertEquals(View.INVISIBLE, row(alice, 1).findViewById(R.id.postLikeButton).getVisibility());

        // Removing the token and user id from Prefs leaves a guest session, in which not even
        // another user's post shows a like button.
        Prefs.remove("auth_token");
        Prefs.remove("user_id");
        PostListActivity guest = open(thread(id), 2);
        assertEquals(View.INVISIBLE, row(guest, 0).findViewById(R.id.postLikeButton).getVisibility());
    }

    @Test
    public void quickReplyPostsAndRefusesEmptyText() throws Exception {
        signIn("demo", "demo");
        int id = thread("reply here", 0);
        PostListActivity activity = open(thread(id), 2);
        TextView input = activity.findViewById(R.id.postListReplyInput);
        // Sending with an empty field sets an error on the input instead of posting.
        activity.findViewById(R.id.postListReplySend).performClick();
        assertEquals(activity.getString(R.string.cannot_send_an_empty_message), String.valueOf(input.getError()));

        String text = "quick " + System.nanoTime();
        input.setText(text);
        activity.findViewById(R.id.postListReplySend).performClick();
        // Three items: the two posts plus the quick reply. The field is emptied after sending.
        await("the new post", () -> list(activity).getAdapter().getItemCount() == 3);
        assertEquals(text, text(row(activity, 2), R.id.postListItemMessageContainer));
        assertEquals("", input.getText().toString());
    }

    private static RequestBody part(Object value) {
        // Each multipart text field of the upload call is a text/plain body holding the value's
        // string form.
        return RequestBody.create(MediaType.parse("text/plain"), String.valueOf(value));
    }

    private static byte[] jpeg() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 40 by 30 RGB image, all black since a new BufferedImage is zeroed, encoded in memory
        // as a small JPEG that can be decoded.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /** Robolectric lacks SDK 35's file-descriptor ImageDecoder that setImageURI uses. */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false)
    public static class FdImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean animated, ImageDecoder.Source source) {
            // Wraps the descriptor in a stream and decodes it through the stream path with a
            // 4096-byte buffer; length and animated are not used.
            return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[4096], source);
        }
    }

    @Test
    @Config(shadows = FdImageDecoder.class)
    public void fullReplyQuotesSelectedPostsAndSendsACameraImage() throws Exception {
        signIn("demo", "demo");
        int id = thread("quote me", 0);
        PostListActivity activity = open(thread(id), 2);
        // The row's reply button marks post 1 for quoting; the menu's reply then starts
        // ReplyActivity for a result, with the quote in its message.
        holder(activity, 0).findViewById(R.id.postReplyButton).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_reply);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        ReplyActivity reply = launch(ReplyActivity.class, intent);
        TextView input = reply.findViewById(R.id.replyMessageInput);
        // The quote names the post's author and wraps its body, and a newline follows for the
        // reply's own text.
        assertEquals("[QUOTE=alice]quote me[/QUOTE]\n", input.getText().toString());

        input.setText("");
        shadowOf(reply).clickMenuItem(R.id.action_reply);
        assertEquals(reply.getString(R.string.please_enter_a_message_to_post), ShadowToast.getTextOfLatestToast());

        // The camera path needs the storage permission and an activity that resolves
        // ACTION_IMAGE_CAPTURE; the fake ResolveInfo gives the package manager that activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = camera.activityInfo.name = "camera";
        shadowOf(reply.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(reply).clickMenuItem(R.id.action_camera);
        Intent shot = shadowOf(reply).getNextStartedActivityForResult().intent;
        // The test plays the camera: it writes a JPEG into the last file listed in the Pictures
        // directory, where the capture is expected to land.
        File[] taken = reply.getExternalFilesDir("Pictures").listFiles();
        try (FileOutputStream out = new FileOutputStream(taken[taken.length - 1])) {
            out.write(jpeg());
        }
        String text = "full " + System.nanoTime();
        input.setText(text);
        // Delivering RESULT_OK for the capture starts the upload; sending before the upload ends
        // shows the wait toast rather than posting.
        shadowOf(reply).receiveResult(shot, Activity.RESULT_OK, null);
        shadowOf(reply).clickMenuItem(R.id.action_reply);
        assertEquals(reply.getString(R.string.please_wait_for_the_attachment_to_be_uploaded), ShadowToast.getTextOfLatestToast());
        // A finished upload inserts an [ATTACH=full] tag into the message.
        await("uploaded", () -> input.getText().toString().contains("[ATTACH=full]"));

        shadowOf(reply).clickMenuItem(R.id.action_reply);
        await("sent", reply::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
        // The post list reloads when it receives the reply screen's OK result. The new post must
        // start with the typed text and carry one image.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        await("the reply", () -> list(activity).getAdapter().getItemCount() == 3);
        assertTrue(text(row(activity, 2), R.id.postListItemMessageContainer).startsWith(text));
        assertEquals(1, ((RecyclerView) row(activity, 2).findViewById(R.id.imageRecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void postImageOpensMediaViewWithLikeAndDownload() throws Exception {
        signIn("demo", "demo");
        int id = thread("photo below", 0);
        LoginData a = login("alice");
        // Uploads a JPEG as alice under the hash "h" + id, then replies with the same hash so the
        // attachment belongs to post 3.
        api.uploadThreadAttachment(part(a.userId), part(a.authToken), part(id), part("post"), part("h" + id), part("p.jpg"),
                MultipartBody.Part.createFormData("upload", "p.jpg", RequestBody.create(MediaType.parse("image/jpeg"), jpeg()))).execute();
        api.threadReply(a.userId, a.userId, a.authToken, "photo", id, "h" + id).execute();
        PostListActivity activity = open(thread(id), 3);
        // Post 3 may lie outside the visible area; scrolling to it lets the list lay out its
        // holder and the nested image list.
        list(activity).scrollToPosition(2);
        await("image row", () -> list(activity).findViewHolderForAdapterPosition(2) != null
                && ((RecyclerView) holder(activity, 2).findViewById(R.id.imageRecyclerView)).getChildCount() == 1);
        View row = holder(activity, 2);
        ((RecyclerView) row.findViewById(R.id.imageRecyclerView)).getChildAt(0).findViewById(R.id.postListItemImageContainer).performClick();
        // The media view shows the post's author and date, and its image becomes visible once
        // loaded.
        MediaViewActivity media = launch(MediaViewActivity.class, awaitStarted(activity, MediaViewActivity.class));
        assertEquals("alice", text(media, R.id.mediaViewUsernameContainer));
        assertEquals(text(row, R.id.postListItemDateContainer), text(media, R.id.mediaViewDateContainer));
        await("image", () -> media.findViewById(R.id.mediaViewImageContainer).getVisibility() == View.VISIBLE);

        media.findViewById(R.id.mediaViewLikeButton).performClick();
        // As in the list, the like updates the screen at once. Post 3 is index 2 in posts(id).
        assertEquals("Unlike 1 Likes", text(media, R.id.mediaViewLikeButton) + " " + text(media, R.id.mediaViewLikeCountContainer));
        await("liked on the server", () -> posts(id).get(2).getLikeCount() == 1);

        // A long press opens a dialog whose first item saves the image. The saved file goes to the
        // media scanner, whose shadow records the path.
        media.findViewById(R.id.mediaViewImageContainer).performLongClick();
        ListView menu = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        menu.performItemClick(null, 0, 0);
        await("saved", () -> !ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        assertTrue(new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next()).length() > 0);
    }

    @Test
    public void recentTabsPageWithTheSearchIdUntilNoResults() throws Exception {
        // Counts the threads in the server's recent posts response, then adds filler threads until
        // total is at least 11, so the 10-row tabs need more than one page.
        int total = new JSONObject(api.recentPosts(0, "", 0, 0, 1000, 1).execute().body().string())
                .getJSONObject("data").getJSONArray("threads").length();
        for (; total < 11; total++) thread("filler", 0);
        signIn("demo", "demo");
        ActivityController<WallActivity> shell = Robolectric.buildActivity(WallActivity.class).setup();
        WallActivity wall = shell.get();
        android.view.Menu menu = ((NavigationView) wall.findViewById(R.id.nav_view)).getMenu();
        // Picking the drawer item swaps in RecentTabsFragment; both tab pages must load 10 rows.
        wall.onNavigationItemSelected(menu.findItem(R.id.nav_recent));
        await("tabs", () -> wall.getFragmentManager().findFragmentById(R.id.content_frame) instanceof RecentTabsFragment);
        View tabs = wall.getFragmentManager().findFragmentById(R.id.content_frame).getView();
        ViewPager pager = tabs.findViewById(R.id.recentPostPager);
        ViewGroup strip = (ViewGroup) ((ViewGroup) tabs.findViewById(R.id.sliding_tabs)).getChildAt(0);
        assertEquals("New Recent", ((TextView) strip.getChildAt(0)).getText() + " " + ((TextView) strip.getChildAt(1)).getText());
        RecyclerView[] lists = new RecyclerView[2];
        for (int i = 0; i < 2; i++) {
            // tab is an effectively final copy of i for the lambda; lists keeps each page's list
            // for later.
            int tab = i;
            await("tab " + i, () -> (lists[tab] = page(pager, tab)) != null && lists[tab].getAdapter().getItemCount() == 10);
        }
        strip.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());

        // Later pages keep the first search's order: a thread started now is not in it.
        thread("late", 0);
        // The second tab's list is paged by hand.
        RecyclerView list = lists[1];
        // The list's scroll listener sits in a private RecyclerView field. It is read by
        // reflection and called directly, so paging runs without a real fling.
        Field listener = RecyclerView.class.getDeclaredField("mScrollListener");
        listener.setAccessible(true);
        ShadowToast.reset();
        // Each pass scrolls to the last row and fires onScrolled, and the loop stops when a load
        // adds no rows. For example, with total 11 and pages of 10, the first pass loads row 11
        // and the second pass adds nothing.
        for (int seen = 0; seen < list.getAdapter().getItemCount(); ) {
            int last = seen = list.getAdapter().getItemCount();
            list.scrollToPosition(last - 1);
            await("scrolled", () -> ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition() == last - 1);
            // The progress view is shown first, so the wait for GONE means this load has finished,
            // not that none started.
            wall.setProgressVisible(true);
            ((RecyclerView.OnScrollListener) listener.get(list)).onScrolled(list, 0, 1);
            await("next page", () -> wall.findViewById(R.id.progressView).getVisibility() == View.GONE);
        }
        // The tab ends with exactly the threads counted before, so the late thread was not
        // appended, and no error toast appeared.
        assertEquals(total, list.getAdapter().getItemCount());
        assertEquals(0, ShadowToast.shownToastCount());

        // Left and opened again, the tabs load afresh; a page still loading when the app closes is dropped.
        wall.onNavigationItemSelected(menu.findItem(R.id.nav_forums));
        wall.onNavigationItemSelected(menu.findItem(R.id.nav_recent));
        // executePendingTransactions makes the new fragment current before its pager is looked up.
        wall.getFragmentManager().executePendingTransactions();
        ViewPager again = wall.getFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(R.id.recentPostPager);
        await("tabs again", () -> page(again, 0) != null && page(again, 0).getAdapter().getItemCount() == 10);
        // The refresh listener is also private and read by reflection; the cast below works only
        // if the list's parent is the SwipeRefreshLayout.
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(page(again, 0).getParent())).onRefresh();
        // The activity is destroyed while that refresh is in flight. The one-second wait gives its
        // response time to arrive afterwards, and the test fails if handling the response throws.
        shell.pause().stop().destroy();
        long end = System.currentTimeMillis() + 1000;
        await("the late page", () -> System.currentTimeMillis() > end);
    }

    private static RecyclerView page(ViewPager pager, int tab) {
        // ViewPager children exist only once pages are created, so this returns null before then.
        View page = pager.getChildAt(tab);
        return page == null ? null : (RecyclerView) page.findViewById(R.id.recentPostsRecyclerView);
    }

    @Test
    public void replyAttachmentWithoutAFileOrNetworkLeavesSendingFree() throws Exception {
        signIn("demo", "demo");
        // With no file behind the gallery provider and the network off, both attachment paths must
        // fail and still leave sending possible.
        ForumJobsTest.Gallery.file = null;
        Robolectric.setupContentProvider(ForumJobsTest.Gallery.class, "media.test");
        ForumJobsTest.offline(true);
        try {
            ReplyActivity reply = launch(ReplyActivity.class, thread(1).putExtra("hash", "h"));
            reply.findViewById(R.id.attachmentListRecyclerView).setVisibility(View.GONE);
            // Request code 2 with a content URI that the provider cannot serve fails at once with
            // a toast.
            reply.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media.test/images/1")));
            assertEquals(reply.getString(R.string.attachment_could_not_be_uploaded), ShadowToast.getTextOfLatestToast());
            // An empty temp file, given as a file URI, reaches the upload, which fails because the
            // network is off.
            reply.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(File.createTempFile("shot", ".jpg"))));
            await("upload failed", () -> reply.getString(R.string.failed_to_upload_image).equals(ShadowToast.getTextOfLatestToast()));
            ((TextView) reply.findViewById(R.id.replyMessageInput)).setText("hi");
            shadowOf(reply).clickMenuItem(R.id.action_reply);
            // After both failures, the reply is not held back waiting for an upload.
            assertNotEquals(reply.getString(R.string.please_wait_for_the_attachment_to_be_uploaded), ShadowToast.getTextOfLatestToast());
        } finally {
            // Going back online in finally keeps later tests networked even when an assertion
            // fails.
            ForumJobsTest.offline(false);
        }
    }
}
