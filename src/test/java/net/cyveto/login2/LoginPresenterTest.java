/*
 * Launches SplashActivity with a notification's extras and checks which screen it starts and what
 * it passes on, for the types post, profile_post, profile_post_comment and conversation. The
 * numbers arrive as strings and must come out as int extras. post_date must arrive as
 * DateFormatter's text for the given value. opened checks the started intent's target class and
 * whether the splash finished, then returns that intent.
 */
package net.cyveto.login2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import net.cyveto.AppTestCase;
import net.cyveto.activities.ChatActivity;
import net.cyveto.activities.PostListActivity;
import net.cyveto.activities.SplashActivity;
import net.cyveto.activities.WallPostDetailActivity;
import net.cyveto.utils.DateFormatter;

import org.junit.Test;

/** handleNotification: each notification type opens its screen from the launcher, with its extras parsed. */
public class LoginPresenterTest extends AppTestCase {

    /**
     * splashFinishes is true for every type tested except profile_post_comment, whose splash stays
     * open.
     */
    private static Intent opened(Intent notification, Class<?> screen, boolean splashFinishes) {
        SplashActivity splash = launch(SplashActivity.class, notification);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(screen.getSimpleName() + " not opened", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(splashFinishes, splash.isFinishing());
        return next;
    }

    @Test
    public void notificationsOpenTheirScreen() {
        Intent post = opened(new Intent().putExtra("type", "post").putExtra("thread_id", "2")
                .putExtra("thread_title", "Say hello").putExtra("forum_title", "General Discussion"), PostListActivity.class, true);
        assertEquals(2, post.getIntExtra("thread_id", 0));
        assertEquals("Say hello", post.getStringExtra("thread_title"));
        assertEquals("General Discussion", post.getStringExtra("forum_title"));

        Intent wallPost = opened(new Intent().putExtra("type", "profile_post").putExtra("user_id", "1")
                .putExtra("profile_post_id", "1").putExtra("username", "alice").putExtra("message", "Hi")
                .putExtra("likes", "3").putExtra("post_date", "1700000000").putExtra("avatar", "a.png"),
                WallPostDetailActivity.class, true);
        assertEquals(1, wallPost.getIntExtra("profile_post_id", 0));
        // profile_post reads its count from likes and profile_post_comment from likes_count. Both
        // come out as like_count.
        assertEquals(3, wallPost.getIntExtra("like_count", 0));
        // The date is passed on already formatted, so the test compares it with DateFormatter's
        // output for the same raw value.
        assertEquals(DateFormatter.format(1700000000L), wallPost.getStringExtra("post_date"));
        // avatar is passed on under the name post_user_avatar.
        assertEquals("a.png", wallPost.getStringExtra("post_user_avatar"));

        Intent comment = opened(new Intent().putExtra("type", "profile_post_comment").putExtra("user_id", "1")
                .putExtra("profile_post_id", "4").putExtra("username", "demo").putExtra("message", "Yo")
                .putExtra("likes_count", "5").putExtra("post_date", "1700000000").putExtra("avatar", "d.png"),
                WallPostDetailActivity.class, false);
        assertEquals(4, comment.getIntExtra("profile_post_id", 0));
        assertEquals(5, comment.getIntExtra("like_count", 0));

        Intent chat = opened(new Intent().putExtra("type", "conversation").putExtra("conversation_id", "1")
                .putExtra("conversation_title", "Forum plans"), ChatActivity.class, true);
        assertEquals(1, chat.getIntExtra("conversation_id", 0));
        assertEquals("Forum plans", chat.getStringExtra("conversation_title"));
    }

    @Test
    public void aBadNumberOpensNothing() {
        // thread_id "two" cannot be parsed as a number, so nothing starts and the splash stays
        // open.
        SplashActivity splash = launch(SplashActivity.class, new Intent().putExtra("type", "post").putExtra("thread_id", "two"));
        // Running everything queued on the main looper first ensures that a posted start would
        // already have happened before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }
}
