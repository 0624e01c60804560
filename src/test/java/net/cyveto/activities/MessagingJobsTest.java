/*
 * Drives the messaging screens through Robolectric as a user would. Each test first sets up data
 * through the forum API, as other members would, then signs in, opens a screen and checks rows,
 * the extras of started activities, toasts and spinner states. The private helpers hold that flow
 * together. call runs a request synchronously and fails the test on an unsuccessful response, and
 * newMember registers a fresh account so its lists start empty. openWall, list, row, rowText and
 * click wait for views to exist before they read them or click them.
 */
package net.cyveto.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;

import net.cyveto.App;
import net.cyveto.AppTestCase;
import net.cyveto.antichat.R;
import net.cyveto.api.ForumApi;
import net.cyveto.forum.ChatMessage;
import net.cyveto.forum.ConversationCreateResponse;
import net.cyveto.forum.LoginResponse;
import net.cyveto.forum.WallPost;
import net.cyveto.utils.DateFormatter;
import net.cyveto.utils.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Call;
import retrofit2.Response;

/** The conversations, new conversation, chat and notifications jobs, run as a user runs them. */
public class MessagingJobsTest extends AppTestCase {

    /**
     * Every setup call goes through the same API service that the app itself uses.
     */
    private static ForumApi api() {
        return App.getApiService();
    }

    /** Runs a call to the stand-in server to set up data, as another member would. */
    private static <T> T call(Call<T> call) throws Exception {
        // execute blocks until the server answers, so data created here exists before the screen
        // under test loads.
        Response<T> response = call.execute();
        // The response's text is the failure message, so a refused setup call shows the status
        // that caused it.
        assertTrue(response.toString(), response.isSuccessful());
        return response.body();
    }

    /**
     * Works only for accounts whose password equals their name, as newMember creates them.
     */
    private static LoginResponse.LoginData login(String name) throws Exception {
        return call(api().login(name, name)).data;
    }

    /** A new member (password = name), so its lists hold only what the test makes. */
    private static LoginResponse.LoginData newMember(String prefix) throws Exception {
        // The name ends in up to nine digits of nanoTime, so reruns get distinct accounts. For
        // example, nanoTime 12345678901234 gives "t8c678901234".
        String name = prefix + System.nanoTime() % 1000000000L;
        call(api().register(name, name + "@example.org", name, "male", "Here", "1", "2", "1990"));
        return login(name);
    }

    /**
     * Calls onNavigationItemSelected directly with the menu item, which stands in for a tap in the
     * drawer.
     */
    private static WallActivity openWall(int navItem) throws Exception {
        WallActivity wall = launch(WallActivity.class, null);
        NavigationView nav = wall.findViewById(R.id.nav_view);
        wall.onNavigationItemSelected(nav.getMenu().findItem(navItem));
        return wall;
    }

    /**
     * Waits until the view is in the layout before returning it, so callers never get null.
     */
    private static RecyclerView list(Activity activity, int id) throws Exception {
        await("list", () -> activity.findViewById(id) != null);
        return activity.findViewById(id);
    }

    /**
     * Scrolls first because findViewHolderForAdapterPosition returns null for positions that are
     * not laid out. The await then covers the pass that binds the row.
     */
    private static View row(RecyclerView list, int position) throws Exception {
        list.scrollToPosition(position);
        await("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(RecyclerView list, int position, int id) throws Exception {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private static void click(RecyclerView list, int position, int id) throws Exception {
        row(list, position).findViewById(id).performClick();
    }

    @Test
    public void conversationsShowEmptyThenPagesOfTenAfterRefreshAndOpenChatAndWall() throws Exception {
        // A fresh member has no conversations, which is why the empty view shows first.
        LoginResponse.LoginData me = newMember("t8c");
        signIn(me.username, me.username);
        WallActivity wall = openWall(R.id.nav_messages);
        RecyclerView list = list(wall, R.id.conversationRecyclerView);
        await("empty view", () -> wall.findViewById(R.id.noConversationsFoundTextView).getVisibility() == View.VISIBLE);

        LoginResponse.LoginData demo = login("demo");
        ConversationCreateResponse last = null;
        // Eleven conversations is one more than a page of ten, so the second page holds a single
        // row.
        for (int i = 1; i <= 11; i++) {
            last = call(api().conversationCreate(demo.userId, demo.authToken, me.username, "Plan " + i, "Body " + i));
        }
        // The latest conversation gets a reply, and with it one reply and the reply's date.
        ChatMessage reply = call(api().conversationReply(me.userId, me.authToken, last.data.conversationId, "Agreed")).message;

        // Reads SwipeRefreshLayout's private mListener field and calls onRefresh on it, which runs
        // the same refresh a pull gesture would.
        SwipeRefreshLayout swipe = wall.findViewById(R.id.swipeRefreshConversationLayout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Rows come newest first, so after the refresh the first page holds Plan 11 down to Plan
        // 2.
        await("page 1 after refresh", () -> list.getAdapter().getItemCount() == 10);
        assertEquals(View.GONE, wall.findViewById(R.id.noConversationsFoundTextView).getVisibility());
        // Scrolling 5000 pixels reaches the end of the list, which loads page two: 10 + 1 = 11
        // rows.
        list.scrollBy(0, 5000);
        await("page 2", () -> list.getAdapter().getItemCount() == 11);

        assertEquals("Plan 11", rowText(list, 0, R.id.conversationListItemTitle));
        assertEquals("demo", rowText(list, 0, R.id.conversationListItemUsername));
        // The date shown is the latest reply's time, not the conversation's creation time.
        assertEquals(reply.getTime(), rowText(list, 0, R.id.conversationListItemDate));
        assertEquals(wall.getString(R.string.string_replies, 1), rowText(list, 0, R.id.conversationListItemReplyCount));
        // Position 10 is the last row, which is the oldest conversation.
        assertEquals("Plan 1", rowText(list, 10, R.id.conversationListItemTitle));

        // Each of the three click targets on a row starts a different screen. The root opens the
        // chat with its id and title, the avatar opens the starter's wall by user_id, and the
        // username opens it by username.
        click(list, 0, R.id.conversationListItemRootLayout);
        Intent chat = awaitStarted(wall, ChatActivity.class);
        assertEquals(last.data.conversationId, chat.getIntExtra("conversation_id", 0));
        assertEquals("Plan 11", chat.getStringExtra("conversation_title"));
        click(list, 0, R.id.conversationListItemAvatarContainer);
        assertEquals(demo.userId, awaitStarted(wall, OtherUsersWallActivity.class).getIntExtra("user_id", 0));
        click(list, 0, R.id.conversationListItemUsername);
        assertEquals("demo", awaitStarted(wall, OtherUsersWallActivity.class).getStringExtra("username"));
    }

    @Test
    public void refusedListsAndChatShowTheServerMessageAndStopTheirSpinners() throws Exception {
        // User 1 with a token the server refuses. The test expects the server's refusal text to
        // appear as a toast.
        Prefs.save("user_id", 1);
        Prefs.save("auth_token", "not-a-token");
        WallActivity wall = openWall(R.id.nav_messages);
        await("toast", () -> "You must be logged in to do that.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(((SwipeRefreshLayout) wall.findViewById(R.id.swipeRefreshConversationLayout)).isRefreshing());

        // Notifications closed before their refusal comes back: it stops their spinner, and nothing breaks.
        ActivityController<WallActivity> closed = Robolectric.buildActivity(WallActivity.class).setup();
        NavigationView nav = closed.get().findViewById(R.id.nav_view);
        closed.get().onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_notifications));
        // Runs the pending fragment transaction at once, so the notification refresh layout can be
        // found before the activity is torn down.
        closed.get().getFragmentManager().executePendingTransactions();
        SwipeRefreshLayout alerts = closed.get().findViewById(R.id.swipeRefreshNotificationLayout);
        // The activity is destroyed while the request is still in flight. The await below keeps
        // the detached layout and waits for the answer to stop its spinner.
        closed.pause().stop().destroy();
        await("alerts answered", () -> !alerts.isRefreshing());

        // This uses the same refused credentials, so the chat must still hide its progress view
        // when the load fails.
        ChatActivity chat = launch(ChatActivity.class, new Intent().putExtra("conversation_id", 1));
        await("chat spinner hidden", () -> chat.findViewById(R.id.progressView).getVisibility() == View.GONE);
    }

    @Test
    public void newConversationChecksItsFieldsAndReturnsToTheTopOfTheList() throws Exception {
        // alice already has conversations, so rows appear and the create button is visible.
        signIn("alice", "alice");
        WallActivity wall = openWall(R.id.nav_messages);
        RecyclerView list = list(wall, R.id.conversationRecyclerView);
        await("rows", () -> list.getAdapter().getItemCount() > 0);
        View fab = wall.findViewById(R.id.createConversationButton);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        ShadowActivity.IntentForResult started = shadowOf(wall).getNextStartedActivityForResult();
        // Request code 3 is what links this start to the receiveResult call further down.
        assertEquals(3, started.requestCode);
        assertEquals(CreateConversationActivity.class.getName(), started.intent.getComponent().getClassName());

        // Robolectric only records the started intent, so the test launches the activity from a
        // copy of it. The added username extra prefills the recipients field.
        CreateConversationActivity create = launch(CreateConversationActivity.class,
                new Intent(started.intent).putExtra("username", "demo"));
        TextInputLayout recipients = create.findViewById(R.id.recipientsEditTextContainer);
        TextInputLayout title = create.findViewById(R.id.titleEditTextContainer);
        TextInputLayout message = create.findViewById(R.id.messageEditTextContainer);
        View send = create.findViewById(R.id.createConversationButton);
        assertEquals("demo", recipients.getEditText().getText().toString());

        // With recipients cleared and title and message still empty, all three fields must show
        // the blank-field error.
        recipients.getEditText().setText("");
        send.performClick();
        String blank = create.getString(R.string.field_cannot_be_left_blank);
        assertEquals(blank, String.valueOf(recipients.getError()));
        assertEquals(blank, String.valueOf(title.getError()));
        assertEquals(blank, String.valueOf(message.getError()));

        // nanoTime makes the subject unique, so a match at row 0 can only come from this run.
        String subject = "Trip " + System.nanoTime();
        recipients.getEditText().setText("nobody-t8");
        title.getEditText().setText(subject);
        message.getEditText().setText("Shall we go?");
        send.performClick();
        // An unknown recipient keeps the screen open and shows the server's message.
        await("refusal", () -> "The following recipients could not be found: nobody-t8.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(create.isFinishing());

        recipients.getEditText().setText("demo");
        send.performClick();
        await("created", create::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        // Passes the create screen's result back to the wall, which then adds the new conversation
        // at the top of its list.
        shadowOf(wall).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(create).getResultIntent());
        await("prepended", () -> subject.equals(rowText(list, 0, R.id.conversationListItemTitle)));
        assertEquals("alice", rowText(list, 0, R.id.conversationListItemUsername));
        click(list, 0, R.id.conversationListItemRootLayout);
        // The wall's click only records the chat intent, so the test launches ChatActivity from
        // it.
        ChatActivity chat = launch(ChatActivity.class, awaitStarted(wall, ChatActivity.class));
        assertEquals(subject, chat.getSupportActionBar().getTitle());
        RecyclerView messages = list(chat, R.id.messageList);
        await("message", () -> messages.getAdapter().getItemCount() == 1);
        assertEquals("Shall we go?", rowText(messages, 0, R.id.messageListItemMessageContainer));
    }

    @Test
    public void chatFormatsSendsRefreshesAndLoadsOlderPages() throws Exception {
        LoginResponse.LoginData me = newMember("t8m");
        LoginResponse.LoginData demo = login("demo");
        // The opening message plus ten replies makes eleven messages, one more than a page.
        int id = call(api().conversationCreate(me.userId, me.authToken, "demo", "Chat", "[B]first[/B]")).data.conversationId;
        for (int i = 2; i <= 11; i++) call(api().conversationReply(demo.userId, demo.authToken, id, "reply " + i));
        signIn(me.username, me.username);
        ChatActivity chat = launch(ChatActivity.class, new Intent().putExtra("conversation_id", id).putExtra("conversation_title", "Chat"));
        assertEquals("Chat", chat.getSupportActionBar().getTitle());
        RecyclerView list = list(chat, R.id.messageList);
        await("page 1", () -> list.getAdapter().getItemCount() == 10);
        // Row 0 holds the newest message.
        assertEquals("reply 11", rowText(list, 0, R.id.messageListItemMessageContainer));
        // Others' messages take the left row, whose time view has its own id.
        assertNotNull(row(list, 0).findViewById(R.id.messageListItemTimeContainer));

        // Negative scrolling goes toward older messages and loads the second page, which here
        // holds only the first message at position 10.
        list.scrollBy(0, -5000);
        await("page 2", () -> list.getAdapter().getItemCount() == 11);
        TextView own = row(list, 10).findViewById(R.id.messageListItemMessageContainer);
        assertEquals("first", own.getText().toString());
        // The bold tags are stripped, leaving "first" with a single StyleSpan over characters 0 to
        // 5.
        assertEquals(1, ((Spanned) own.getText()).getSpans(0, 5, StyleSpan.class).length);
        // The member's own message uses a different row layout, whose time view has a different id
        // from others' rows.
        assertNotNull(row(list, 10).findViewById(R.id.messageListTimeContainer));

        EditText input = chat.findViewById(R.id.createMessageContainer);
        // Sending with empty input sets an error on the field instead of posting.
        chat.findViewById(R.id.createMessageSend).performClick();
        assertEquals(chat.getString(R.string.cannot_send_an_empty_message), String.valueOf(input.getError()));
        // The italic tags are stripped, so the row reads "sent now".
        input.setText("[I]sent[/I] now");
        chat.findViewById(R.id.createMessageSend).performClick();
        // The sent message is added to the list without a reload, making 11 + 1 = 12 rows.
        await("sent", () -> list.getAdapter().getItemCount() == 12);
        assertEquals("sent now", rowText(list, 0, R.id.messageListItemMessageContainer));
        assertNotNull(row(list, 0).findViewById(R.id.messageListTimeContainer));

        // The refresh reloads only the first page, so the count drops back to 10 with the new
        // message on top.
        shadowOf(chat).clickMenuItem(R.id.action_refresh);
        await("reloaded page 1", () -> list.getAdapter().getItemCount() == 10);
        assertEquals("sent now", rowText(list, 0, R.id.messageListItemMessageContainer));
    }

    @Test
    public void notificationsTellEachAlertAndOpenItsContent() throws Exception {
        LoginResponse.LoginData me = newMember("t8n");
        LoginResponse.LoginData demo = login("demo");
        // The member replies in thread 3, and demo then replies there, which gives the thread
        // alert checked at row 2.
        call(api().threadReply(me.userId, me.userId, me.authToken, "Thanks", 3, null));
        call(api().threadReply(demo.userId, demo.userId, demo.authToken, "You are welcome", 3, null));
        call(api().wallCreatePost(demo.userId, me.userId, demo.authToken, "Hi there"));
        // The post is fetched back to get its id and date, which the detail intent must carry.
        WallPost post = call(api().wall(demo.userId, me.userId, 10, 1, demo.authToken)).posts.get(0);
        call(api().wallReplyPost(demo.userId, me.userId, demo.authToken, post.getProfilePostId(), "Nice wall"));
        signIn(me.username, me.username);
        WallActivity wall = openWall(R.id.nav_notifications);
        RecyclerView list = list(wall, R.id.notificationRecyclerView);
        // The three alerts arrive newest first: the comment on the post, then the wall post, then
        // the thread reply.
        await("alerts", () -> list.getAdapter().getItemCount() == 3);

        assertEquals("demo commented on your profile post: Nice wall", rowText(list, 0, R.id.alertMessageContainer));
        assertEquals("demo wrote on your profile: Hi there", rowText(list, 1, R.id.alertMessageContainer));
        assertEquals("demo replied to the thread How do I attach images?.", rowText(list, 2, R.id.alertMessageContainer));
        assertEquals(DateFormatter.format(post.postDate), rowText(list, 1, R.id.alertDateContainer));

        click(list, 2, R.id.notificationListItemContainer);
        Intent thread = awaitStarted(wall, PostListActivity.class);
        assertEquals(3, thread.getIntExtra("thread_id", 0));
        // Any positive load_content_id is accepted, since the reply's content id is not known to
        // the test.
        assertTrue(thread.getIntExtra("load_content_id", 0) > 0);
        // The wall-post alert and the comment alert both open the same post's detail.
        for (int position = 0; position < 2; position++) {
            click(list, position, R.id.notificationListItemContainer);
            Intent detail = awaitStarted(wall, WallPostDetailActivity.class);
            assertEquals(post.getProfilePostId(), detail.getIntExtra("profile_post_id", 0));
            assertEquals("Hi there", detail.getStringExtra("message"));
            // WallDetailPresenter reads the date as text.
            assertEquals(DateFormatter.format(post.postDate), detail.getStringExtra("post_date"));
        }
    }
}
