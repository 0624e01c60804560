/*
 * Tests three parsing helpers of WallMainPresenter in isolation. parseDigits joins the digits of a
 * text, parseConversation turns a created-conversation Bundle into a MessageItem, and
 * parseLikeArgs turns a detail result into a LikeEvent. Each Bundle test also checks the defaults
 * used for absent keys.
 */
package net.cyveto.wall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import net.cyveto.AppTestCase;
import net.cyveto.forum.LikeEvent;
import net.cyveto.forum.MessageItem;
import net.cyveto.wall.main.WallMainPresenter;
import net.cyveto.wall.main.WallMainView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class WallMainPresenterTest extends AppTestCase {

    private WallMainPresenter presenter() {
        // A null view, so these tests only reach methods that never touch it.
        return new WallMainPresenter(null, RuntimeEnvironment.getApplication());
    }

    @Test
    public void parseDigitsKeepsOnlyTheDigits() {
        // The digits are kept in order and joined: 4, 2 and 7 give 427.
        assertEquals(427, presenter().parseDigits("id-42x7"));
        // Every digit in a url counts, so "1x2" gives 12.
        assertEquals(12, presenter().parseDigits("https://board.example/threads/1x2"));
    }

    /**
     * Text with no digit at all throws NumberFormatException.
     */
    @Test(expected = NumberFormatException.class)
    public void parseDigitsRefusesTextWithoutDigits() {
        presenter().parseDigits("threads");
    }

    @Test
    public void parseConversationReadsTheCreatedConversationWithDefaults() {
        Bundle created = new Bundle();
        created.putString("avatar", "a.png");
        created.putInt("conversationId", 9);
        created.putInt("replyCount", 2);
        created.putLong("startDate", 1700000000L);
        created.putString("title", "Plans");
        created.putInt("userId", 1);
        created.putString("username", "demo");
        MessageItem item = presenter().parseConversation(created);
        assertEquals("a.png", item.getAvatarUrl());
        assertEquals(9, item.getConversationId());
        assertEquals(2, item.getReplyCount());
        // The stored long becomes display text through DateFormatter.format.
        assertEquals(net.cyveto.utils.DateFormatter.format(1700000000L), item.getDate());
        assertEquals("Plans", item.getTitle());
        assertEquals(1, item.getUserId());
        assertEquals("demo", item.getUsername());

        // Absent strings become "", absent ints 0; a title stored as null stays null.
        Bundle partial = new Bundle();
        partial.putString("title", null);
        MessageItem empty = presenter().parseConversation(partial);
        assertEquals("", empty.getAvatarUrl());
        assertEquals(0, empty.getConversationId());
        assertEquals(null, empty.getTitle());
        assertEquals("", empty.getUsername());
    }

    @Test
    public void parseLikeArgsReadsTheDetailResultWithDefaults() {
        Bundle result = new Bundle();
        result.putInt("profile_post_id", 5);
        result.putInt("post_position", 3);
        result.putBoolean("post_liked", true);
        LikeEvent event = presenter().parseLikeArgs(result);
        assertEquals(5, event.getPostId());
        assertEquals(3, event.getPosition());
        assertTrue(event.isLiked());

        // An empty Bundle gives post 0, position 0 and not liked.
        LikeEvent none = presenter().parseLikeArgs(new Bundle());
        assertEquals(0, none.getPostId());
        assertEquals(0, none.getPosition());
        assertFalse(none.isLiked());
    }
}
