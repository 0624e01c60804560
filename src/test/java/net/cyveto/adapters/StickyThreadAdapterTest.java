/*
 * Checks that StickyThreadAdapter lays out one list with forum rows first and thread rows after
 * them, each row carrying a header id and view type of 0 or 1. The adapter is built, then changed
 * through updateThreads and updateAll before it is read. header creates a header holder, binds it
 * at a position and returns the text of threadListHeader.
 */
package net.cyveto.adapters;

import static org.junit.Assert.*;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.cyveto.AppTestCase;
import net.cyveto.antichat.R;
import net.cyveto.forum.ForumNode;
import net.cyveto.forum.ThreadItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Forum rows come first under header 0 (sub-forums), thread rows after them under header 1 (threads). */
public class StickyThreadAdapterTest extends AppTestCase {

    /**
     * The thread id is reused in the title, as "T" plus the id. Every other argument is the same
     * for all rows.
     */
    private static ThreadItem thread(int id) {
        return new ThreadItem(3, id, 0, 0, 2, "T" + id, "alice", "", 1700000000L, 0, "");
    }

    private static String header(StickyThreadAdapter adapter, int position) {
        RecyclerView.ViewHolder holder = adapter.onCreateHeaderViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()));
        adapter.onBindHeaderViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.threadListHeader)).getText().toString();
    }

    @Test
    public void headerIdsAndViewTypesSplitForumsFromThreads() {
        Context context = RuntimeEnvironment.getApplication();
        List<ForumNode> forums = new ArrayList<>(Arrays.asList(
                new ForumNode(5, "Forum", "Photography", "", 4, null), new ForumNode(6, "Category", "Music", "", 4, null)));
        // Built with one thread, updated to two, then given both forums and both threads. A count
        // of 4 (2 forums + 2 threads) shows that updateAll replaces the rows instead of adding to
        // them.
        StickyThreadAdapter adapter = new StickyThreadAdapter(context, forums, Arrays.asList(thread(1)));
        adapter.updateThreads(context, Arrays.asList(thread(1), thread(2)));
        adapter.updateAll(context, forums, Arrays.asList(thread(1), thread(2)));
        assertEquals(4, adapter.getItemCount());
        String idsAndTypes = "";
        for (int i = 0; i < 4; i++) {
            // Each entry is the header id followed by the view type, so a forum row reads "00".
            idsAndTypes += adapter.getHeaderId(i) + "" + adapter.getItemViewType(i) + " ";
        }
        // Positions 0 and 1 are the forums, 2 and 3 the threads. A node of type Forum and one of
        // type Category both count as forum rows.
        assertEquals("00 00 11 11 ", idsAndTypes);
        assertEquals(context.getString(R.string.subforums_sticky_header), header(adapter, 0));
        assertEquals(context.getString(R.string.threads_sticky_header), header(adapter, 2));

        // With no forums the first row is a thread, so its header id and type are 1. They follow
        // the kind of row, not its position.
        StickyThreadAdapter threadsOnly = new StickyThreadAdapter(context, new ArrayList<ForumNode>(), Arrays.asList(thread(1)));
        assertEquals(1, threadsOnly.getHeaderId(0));
        assertEquals(1, threadsOnly.getItemViewType(0));
        assertEquals(context.getString(R.string.threads_sticky_header), header(threadsOnly, 0));
    }
}
