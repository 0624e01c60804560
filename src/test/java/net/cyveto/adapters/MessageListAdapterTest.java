/*
 * Checks how MessageListAdapter chooses row type 0 or 1 by comparing each message's user id with
 * user_id in Prefs. The adapter is rebuilt after the preference is removed.
 */
package net.cyveto.adapters;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import net.cyveto.AppTestCase;
import net.cyveto.forum.ChatMessage;
import net.cyveto.utils.Prefs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MessageListAdapterTest extends AppTestCase {

    @Test
    public void ownMessagesAreTypeZeroAndOthersTypeOne() {
        // User ids 2, 1 and 0. With user_id 2 stored, only the first message is type 0, and the
        // empty-author message is treated like anyone else's.
        ArrayList<ChatMessage> messages = new ArrayList<>(Arrays.asList(
                new ChatMessage(2, "alice", "a", "mine", 0), new ChatMessage(1, "demo", "d", "theirs", 0),
                new ChatMessage(0, "", "", "no author", 0)));
        Prefs.save("user_id", 2);
        MessageListAdapter adapter = new MessageListAdapter(RuntimeEnvironment.getApplication(), messages);
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(1, adapter.getItemViewType(1));
        assertEquals(1, adapter.getItemViewType(2));
        // With no stored user, only a message whose user id is 0 counts as one's own.
        Prefs.remove("user_id");
        adapter = new MessageListAdapter(RuntimeEnvironment.getApplication(), messages);
        assertEquals(1, adapter.getItemViewType(0));
        assertEquals(0, adapter.getItemViewType(2));
    }
}
