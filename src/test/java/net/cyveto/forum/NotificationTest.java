/*
 * Checks the text that Notification.getMessage builds from content type, action and JSON content.
 * It covers three content types, each with insert and like, and two cases that produce no text.
 * message builds a Notification with fixed values in the other fields and returns only its
 * message.
 */
package net.cyveto.forum;

import static org.junit.Assert.assertEquals;

import net.cyveto.AppTestCase;

import org.json.JSONObject;
import org.junit.Test;

public class NotificationTest extends AppTestCase {

    private static String message(String contentType, String action, String content) throws Exception {
        return new Notification(action, 1, new JSONObject(content), contentType, 0L, "link", "avatar").getMessage();
    }

    @Test
    public void messageFollowsContentTypeAndActionAndIsNullTextOtherwise() throws Exception {
        // Post content carries a thread title used in both post texts. Wall content has only a
        // username and a message, which is quoted after a colon.
        String post = "{\"username\":\"bob\",\"title\":\"Trips\",\"message\":\"Post text\"}";
        String wall = "{\"username\":\"bob\",\"message\":\"Hello\"}";
        assertEquals("bob replied to the thread Trips.", message("post", "insert", post));
        assertEquals("Your post in the thread Trips was liked.", message("post", "like", post));
        assertEquals("bob wrote on your profile: Hello", message("profile_post", "insert", wall));
        assertEquals("Your profile post was liked: Hello", message("profile_post", "like", wall));
        assertEquals("bob commented on your profile post: Hello", message("profile_post_comment", "insert", wall));
        assertEquals("Your comment was liked: Hello", message("profile_post_comment", "like", wall));
        // NotificationsFragment drops the alerts whose message is the text "null".
        assertEquals("null", message("post", "move", post));
        assertEquals("null", message("conversation_message", "insert", wall));
    }
}
