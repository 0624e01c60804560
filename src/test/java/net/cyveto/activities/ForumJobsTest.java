/*
 * Runs the forum screens through their UI against the forum server on port 8089. Static helpers
 * serve every test: api posts forms straight to the server to seed data, offline swaps the app's
 * API for one that cannot connect, Gallery and camera let the create-thread screen pick or shoot
 * an image, and list, row, rowText, click and started read RecyclerView rows and the intents
 * screens start. Tests sign in first so requests carry the stored user id and token, then launch
 * each screen with the intent the previous one started. Threads made here stay on the server for
 * later tests, so checks use unique titles or counts that earlier data cannot upset.
 */
package net.cyveto.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.*;
import android.content.pm.*;
import android.database.*;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.*;
import java.lang.reflect.Field;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import net.cyveto.App;
import net.cyveto.AppTestCase;
import net.cyveto.antichat.R;
import net.cyveto.api.ForumApi;
import net.cyveto.conversations.ForumListFragment;
import net.cyveto.gson.GsonConverterFactory;
import net.cyveto.utils.AnimatedExpandableListView;
import net.cyveto.utils.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Retrofit;

/** The forum jobs as a user runs them: forum list, sub-forums, thread list, create thread, web view. */
public class ForumJobsTest extends AppTestCase {

    /**
     * Bytes of a PNG image, written into the gallery file and the camera output so the upload code
     * has a real image to send.
     */
    private static final byte[] PNG = java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAf"
            + "FcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    /** The media store: one image, its file path in the DATA column; no cursor while file is null, as some providers do. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the test can set it before the provider is registered and query can read it
         * without any reference to the provider instance.
         */
        public static File file;
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        /**
         * Every argument is ignored: any URI under the authority answers with the same single row
         * holding the file's path.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            if (file == null) return null;
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            c.addRow(new Object[] {file.getAbsolutePath()});
            return c;
        }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Sends the form URL-encoded body to api.php and returns the whole answer as a string. An
     * error status still returns the error body; the \A delimiter makes Scanner read the stream as
     * one token, and an empty body makes next() throw.
     */
    static String api(String action, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8089/api.php?action=" + action).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // Status 400 and above only have an error stream, so the stream is chosen by code.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** With off, the app's requests go to a closed port and fail as with no network. */
    public static void offline(boolean off) throws Exception {
        Field api = App.class.getDeclaredField("apiService");
        api.setAccessible(true);
        // Port 1 on the loopback address is expected to refuse connections; passing false writes
        // null back into the field.
        api.set(null, off ? new Retrofit.Builder().baseUrl("http://127.0.0.1:1/")
                .addConverterFactory(GsonConverterFactory.create()).build().create(ForumApi.class) : null);
    }

    static void camera(Activity a) {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        // Registering any activity for ACTION_IMAGE_CAPTURE lets the screen find a camera app to
        // start; the package and class names only need to match each other.
        camera.activityInfo.packageName = camera.activityInfo.name = "camera.app";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    static String login() {
        // The visitor id and token pair of the account signed in last, for example
        // visitor_id=1&token=..., prefixed to api forms.
        return "visitor_id=" + Prefs.getInt("user_id", 0) + "&token=" + Prefs.getString("auth_token", "");
    }

    static Intent forum(int nodeId, String title) {
        return new Intent(RuntimeEnvironment.getApplication(), ThreadListActivity.class)
                .putExtra("node_id", nodeId).putExtra("title", title);
    }

    static RecyclerView list(Activity a, int id) throws Exception {
        RecyclerView list = a.findViewById(id);
        // Waits for items in the adapter and for laid-out child views, since findViewByPosition
        // returns null until rows are laid out.
        await("rows", () -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        return list;
    }

    static View row(RecyclerView list, int position) {
        // Null for a position that is not laid out, such as one scrolled off screen.
        return list.getLayoutManager().findViewByPosition(position);
    }

    static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    static void click(RecyclerView list, int position, int id) {
        row(list, position).findViewById(id).performClick();
    }

    static Intent started(Activity from, Class<?> type) {
        // Takes and removes the next started intent; if nothing was started it is null and the
        // call throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void forumListShowsExpandedCategoriesTogglesThemAndOpensEachNodeType() throws Exception {
        signIn("demo", "demo");
        WallActivity wall = launch(WallActivity.class, null);
        wall.onNavigationItemSelected(((android.support.design.widget.NavigationView)
                wall.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_forums));
        // Runs the fragment transaction the menu selection queued, so findFragmentById finds the
        // forum list now.
        wall.getFragmentManager().executePendingTransactions();
        ForumListFragment fragment = (ForumListFragment) wall.getFragmentManager().findFragmentById(R.id.content_frame);
        AnimatedExpandableListView list = fragment.getView().findViewById(R.id.forumList);
        // Waits for the adapter and for at least two visible rows, which means the categories have
        // loaded and expanded.
        await("forums", () -> list.getExpandableListAdapter() != null && list.getLastVisiblePosition() > 0);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals("Main", list.getExpandableListAdapter().getGroup(0));
        assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));
        // Drops intents started so far, so each started() below reads the one its click started.
        shadowOf(wall).clearNextStartedActivities();

        // Main: Announcements, General Discussion, Hobbies (Category), Forum Rules (LinkForum).
        list.performItemClick(null, 1, 0);
        // Flat position 0 is the Main header and positions 1 to 4 are its four children in order,
        // so position 1 is the first forum.
        Intent thread = started(wall, ThreadListActivity.class);
        // Parent node 1 is the Main category and posting is allowed in this forum.
        assertEquals("2 Announcements 1 true", thread.getIntExtra("node_id", 0) + " " + thread.getStringExtra("title")
                + " " + thread.getIntExtra("parent_node_id", 0) + " " + thread.getBooleanExtra("can_post_in_forum", false));
        assertTrue(thread.getStringExtra("sub_category_json_array").contains("Photography"));
        // Position 3 is the Category, which opens SubForumsActivity with its children; position 4
        // is the LinkForum, which opens the web view with node 7.
        list.performItemClick(null, 3, 0);
        assertTrue(started(wall, SubForumsActivity.class).getStringExtra("sub_category_json_array").contains("Music"));
        list.performItemClick(null, 4, 0);
        assertEquals(7, started(wall, WebBrowserActivity.class).getIntExtra("node_id", 0));

        // A group click collapses with the animation (its children drawn as one growing row), then expands.
        list.performItemClick(null, 0, 0);
        // While collapsing, the adapter reports a single child: the animated row that stands for
        // all of them.
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        await("collapsed", () -> !list.isGroupExpanded(0));
        list.performItemClick(null, 0, 0);
        assertTrue(list.isGroupExpanded(0));
        // Once the expand animation ends, the adapter reports all four children again.
        await("expanded", () -> list.getExpandableListAdapter().getChildrenCount(0) == 4);
    }

    @Test
    public void subForumsOpenAForumsThreadsOrAnotherNodesOwnSubForums() throws Exception {
        signIn("demo", "demo");
        // Written with single quotes and turned into double quotes afterwards; the tree has the
        // same shape as the forum list's sub_category_json_array.
        String hobbies = ("[{'node_id':4,'parent_node_id':1,'title':'Hobbies','node_type_id':'Category','children':[{'node_id':5,"
                + "'parent_node_id':4,'title':'Photography','node_type_id':'Forum','last_post_date':1700000000,"
                + "'can_post_in_forum':true,'children':[]}]},"
                + "{'node_id':7,'parent_node_id':1,'title':'Forum Rules','node_type_id':'LinkForum','children':[]}]").replace('\'', '"');
        SubForumsActivity top = launch(SubForumsActivity.class, new Intent().putExtra("sub_category_json_array", hobbies));
        RecyclerView rows = list(top, R.id.subForumsRecyclerView);
        assertEquals(2, rows.getAdapter().getItemCount());
        // The second row is the LinkForum.
        assertEquals("Forum Rules", rowText(rows, 1, R.id.forumListChildTitleContainer));
        // Clicking the Category row opens another SubForumsActivity for its own children.
        click(rows, 0, R.id.forumListItemRootLayout);

        SubForumsActivity inner = launch(SubForumsActivity.class, started(top, SubForumsActivity.class));
        rows = list(inner, R.id.subForumsRecyclerView);
        // The forum row shows its date container because it has a last_post_date.
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.forumListChildDateContainer).getVisibility());
        click(rows, 0, R.id.forumListItemRootLayout);
        Intent threads = started(inner, ThreadListActivity.class);
        assertEquals(5, threads.getIntExtra("node_id", 0));
        assertEquals("Photography", threads.getStringExtra("title"));
        // can_post_in_forum true in the node makes the thread list show its post button.
        assertEquals(View.VISIBLE, launch(ThreadListActivity.class, threads).findViewById(R.id.threadListPostButton).getVisibility());
    }

    @Test
    public void threadListShowsStickyThreadsPagesRefreshesAndOpensPostsAndWalls() throws Exception {
        signIn("alice", "alice");
        String alice = login();
        // Eleven threads in forum 6 by the other account, one more than the first page of ten
        // checked below.
        for (int i = 0; i < 11; i++) {
            api("thread-create", alice + "&forum_id=6&title=Tune+" + i + "&message=La&tags=Chat");
        }
        // Switching accounts makes the seeded threads belong to someone else, so tapping their
        // author opens another user's wall.
        signIn("demo", "demo");

        // A category's forum rows open their thread lists.
        ThreadListActivity hobbies = launch(ThreadListActivity.class, forum(4, "Hobbies"));
        // In the Hobbies category's thread list, row 1 is a forum row and opens forum 6's thread
        // list.
        click(list(hobbies, R.id.threadListRecyclerView), 1, R.id.forumListItemRootLayout);
        assertEquals(6, started(hobbies, ThreadListActivity.class).getIntExtra("node_id", 0));

        ThreadListActivity news = launch(ThreadListActivity.class, forum(2, "Announcements"));
        RecyclerView rows = list(news, R.id.threadListRecyclerView);
        assertEquals("Welcome to the forum", rowText(rows, 0, R.id.threadListItemTitle));
        // Sticky threads are drawn on the sticky background colour.
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.stickyThreadBackgroundColor),
                ((ColorDrawable) row(rows, 0).findViewById(R.id.threadListItemRootLayout).getBackground()).getColor());
        // Tapping the avatar on a post by the account signed in starts nothing.
        click(rows, 0, R.id.threadListItemAvatarContainer); // demo's own
        assertNull(shadowOf(news).getNextStartedActivity());
        click(rows, 0, R.id.threadListItemRootLayout);
        Intent posts = started(news, PostListActivity.class);
        assertEquals("1 Announcements", posts.getIntExtra("thread_id", 0) + " " + posts.getStringExtra("forum_title"));

        ThreadListActivity music = launch(ThreadListActivity.class, forum(6, "Music"));
        RecyclerView tunes = list(music, R.id.threadListRecyclerView);
        // The first page holds exactly ten threads.
        assertEquals(10, tunes.getAdapter().getItemCount());
        click(tunes, 0, R.id.threadListItemUsername);
        // User 2 is the account that seeded the threads.
        assertEquals(2, started(music, OtherUsersWallActivity.class).getIntExtra("user_id", 0));
        // Scrolling past the last row makes the list fetch its next page.
        tunes.scrollBy(0, 2000);
        await("page 2", () -> tunes.getAdapter().getItemCount() > 10);

        String title = "Fresh tune " + System.nanoTime();
        api("thread-create", alice + "&forum_id=6&title=" + title.replace(' ', '+') + "&message=La&tags=Chat");
        // The refresh listener is read from the layout's private mListener field and called
        // directly, as a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(music.findViewById(R.id.threadListSwipeRefreshLayout))).onRefresh();
        // A refresh replaces the list with the first page again, ten rows, with the thread created
        // just now at the top.
        await("refreshed", () -> tunes.getAdapter().getItemCount() == 10 && row(tunes, 0) != null
                && title.equals(rowText(tunes, 0, R.id.threadListItemTitle)));
    }

    @Test
    public void createThreadValidatesUploadsImagesWithItsHashAndReturnsTheThreadToTheList() throws Exception {
        signIn("demo", "demo");
        // Without the can_post_in_forum extra the post button stays hidden.
        assertEquals(View.GONE, launch(ThreadListActivity.class, forum(3, "General Discussion"))
                .findViewById(R.id.threadListPostButton).getVisibility());
        ThreadListActivity threads = launch(ThreadListActivity.class,
                forum(3, "General Discussion").putExtra("can_post_in_forum", true));
        threads.findViewById(R.id.threadListPostButton).performClick();
        // The intent started for a result is kept so the result can be delivered back to this
        // screen at the end.
        ShadowActivity.IntentForResult post = shadowOf(threads).getNextStartedActivityForResult();
        assertEquals(3, post.intent.getIntExtra("forum_id", 0));

        CreateThreadActivity create = launch(CreateThreadActivity.class, post.intent);
        TextInputLayout prefix = create.findViewById(R.id.frameLayoutThreadContainer);
        TextInputLayout title = create.findViewById(R.id.frameLayoutTitleContainer);
        TextInputLayout body = create.findViewById(R.id.frameLayoutContentContainer);
        // Sending an empty form sets an error on all three fields and never shows the progress
        // view, since nothing is sent.
        shadowOf(create).clickMenuItem(R.id.action_reply);
        assertTrue(prefix.getError() != null && title.getError() != null && body.getError() != null);
        assertEquals(View.GONE, create.findViewById(R.id.threadProgressView).getVisibility());
        body.getEditText().setText("Look");

        // Granting storage up front keeps the gallery and camera paths from asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Gallery.file = File.createTempFile("gallery", ".png");
        try (OutputStream out = new FileOutputStream(Gallery.file)) { out.write(PNG); }
        // Registers Gallery under the media.test authority that the picked content URI below
        // points at.
        Robolectric.setupContentProvider(Gallery.class, "media.test");
        shadowOf(create).clickMenuItem(R.id.action_gallery);
        ShadowActivity.IntentForResult pick = shadowOf(create).getNextStartedActivityForResult();
        // Request code 2 is the gallery pick; the camera uses 1.
        assertEquals(2, pick.requestCode);
        shadowOf(create).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media.test/images/1")));
        // A finished upload inserts an [ATTACH]...[/ATTACH] tag into the body.
        await("gallery image", () -> body.getEditText().getText().toString().contains("[/ATTACH]"));
        assertEquals(View.GONE, create.findViewById(R.id.threadProgressView).getVisibility());

        camera(create);
        shadowOf(create).clickMenuItem(R.id.action_camera);
        ShadowActivity.IntentForResult shot = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(1, shot.requestCode);
        // The camera intent points at a new file in the app's pictures folder, so writing the PNG
        // into every file there gives the camera's output.
        for (File f : create.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles()) {
            try (OutputStream out = new FileOutputStream(f)) { out.write(PNG); }
        }
        // Robolectric's ImageDecoder (SDK 35) cannot open image files, so the grid is not drawn from here on.
        create.findViewById(R.id.attachmentListRecyclerView).setVisibility(View.GONE);
        shadowOf(create).receiveResult(shot.intent, Activity.RESULT_OK, null);
        // Splitting on the opening tag gives three pieces once two attachments are in the body:
        // the text before, and one piece after each tag.
        await("camera image", () -> body.getEditText().getText().toString().split("\\[ATTACH=full\\]").length == 3);

        String name = "New thread " + System.nanoTime();
        prefix.getEditText().setText("Info");
        title.getEditText().setText(name);
        shadowOf(create).clickMenuItem(R.id.action_reply);
        await("created", create::isFinishing);
        Intent result = shadowOf(create).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        // The server's thread view is split on attachment_id, giving three pieces for two
        // attachments, which shows both uploads ended up on the created thread.
        String view = api("thread-view", login() + "&thread_id=" + result.getIntExtra("threadId", 0));
        assertEquals(3, view.split("\"attachment_id\"").length);

        // Delivering the creator's result to the thread list makes it reload and show the new
        // thread first.
        shadowOf(threads).receiveResult(post.intent, Activity.RESULT_OK, result);
        RecyclerView rows = list(threads, R.id.threadListRecyclerView);
        await("new thread", () -> row(rows, 0) != null && name.equals(rowText(rows, 0, R.id.threadListItemTitle)));
    }

    @Test
    public void cameraImageIsUploadedWhenTheScreenWasRecreatedWhileTheCameraWasInFront() throws Exception {
        signIn("demo", "demo");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent().putExtra("forum_id", 3);
        // The controller is kept so the first screen's lifecycle can be driven by hand.
        ActivityController<CreateThreadActivity> first = Robolectric.buildActivity(CreateThreadActivity.class, intent).setup();
        camera(first.get());
        shadowOf(first.get()).clickMenuItem(R.id.action_camera);
        for (File f : first.get().getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles()) {
            try (OutputStream out = new FileOutputStream(f)) { out.write(PNG); }
        }
        Bundle state = new Bundle();
        // Saving state and then destroying the screen while the camera is in front is what the
        // system does when it reclaims the activity.
        first.saveInstanceState(state).pause().stop().destroy();
        // The recreated screen gets only the saved bundle, so the photo's path must come back from
        // it.
        CreateThreadActivity create = Robolectric.buildActivity(CreateThreadActivity.class, intent).setup(state).get();
        create.findViewById(R.id.attachmentListRecyclerView).setVisibility(View.GONE);
        // Delivers the camera's result with request code 1 straight to the recreated screen.
        create.onActivityResult(1, Activity.RESULT_OK, null);
        TextView body = ((TextInputLayout) create.findViewById(R.id.frameLayoutContentContainer)).getEditText();
        await("camera image", () -> body.getText().toString().contains("[/ATTACH]"));
    }

    @Test
    public void threadListWithoutNetworkStopsLoadingAndSaysSo() throws Exception {
        offline(true);
        try {
            ThreadListActivity threads = launch(ThreadListActivity.class, forum(2, "Announcements"));
            SwipeRefreshLayout loading = threads.findViewById(R.id.threadListSwipeRefreshLayout);
            // A failed load must stop the refresh spinner.
            await("failure", () -> !loading.isRefreshing());
            assertEquals(threads.getString(R.string.error_fetching_data), ShadowToast.getTextOfLatestToast());
        } finally {
            // Restored in finally so a failure here does not leave later tests offline.
            offline(false);
        }
    }

    @Test
    public void webViewLoadsTheLinkOrTheLinkForumAndUpGoesBackInHistoryFirst() throws Exception {
        WebBrowserActivity page = launch(WebBrowserActivity.class,
                new Intent().putExtra("link", "http://127.0.0.1:8089/lost-password"));
        // A link extra is loaded exactly as given.
        assertEquals("http://127.0.0.1:8089/lost-password",
                shadowOf((WebView) page.findViewById(R.id.myWebView)).getLastLoadedUrl());

        WebBrowserActivity rules = launch(WebBrowserActivity.class, new Intent().putExtra("node_id", 7).putExtra("title", "Forum Rules"));
        WebView web = rules.findViewById(R.id.myWebView);
        // With a node id the view loads a server URL; a direct request that does not follow
        // redirects shows that URL answers 302 with the link forum's target in Location.
        HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        assertEquals("https://www.example.com/rules", c.getHeaderField("Location"));

        // The shadow WebView records no history of its own, so both pages are pushed to give it a
        // page to go back to.
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl()); // the pages a real WebView records
        shadowOf(web).pushEntryToHistory("https://www.example.com/rules");
        // The first Up goes back in the page history and keeps the screen open; the second, with
        // no earlier page left, finishes it.
        shadowOf(rules).clickMenuItem(android.R.id.home);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(rules.isFinishing());
        shadowOf(rules).clickMenuItem(android.R.id.home);
        assertTrue(rules.isFinishing());
    }
}
