/*
 * Shows one list that holds forum nodes followed by threads, with a sticky header over each group,
 * and opens the matching screen for a tapped row, avatar or username. The items list is always
 * rebuilt as all forums followed by all threads, so getItemViewType, getHeaderId and
 * onBindViewHolder can tell the two kinds apart by type or by position. RecyclerView creates and
 * binds rows through onCreateViewHolder and onBindViewHolder, and the sticky-header decoration
 * calls getHeaderId, onCreateHeaderViewHolder and onBindHeaderViewHolder. The three inner row
 * holders read the adapter's items, context and userId fields when handling clicks.
 */
package net.cyveto.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import net.cyveto.App;
import net.cyveto.activities.OtherUsersWallActivity;
import net.cyveto.activities.PostListActivity;
import net.cyveto.activities.SubForumsActivity;
import net.cyveto.activities.ThreadListActivity;
import net.cyveto.antichat.R;
import net.cyveto.forum.ForumNode;
import net.cyveto.forum.ThreadItem;
import net.cyveto.utils.Prefs;

public class StickyThreadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter {

    private List<ForumNode> forums = new ArrayList<>();
    private List<ThreadItem> threads = new ArrayList<>();
    /**
     * Invariant: holds every forum first, then every thread, in list order; getHeaderId depends on
     * this order.
     */
    private List<Object> items = new ArrayList<>();
    private Context context;
    /**
     * Id of the signed-in user, read once at construction and compared with a thread author's id
     * on avatar or username taps.
     */
    private int userId;

    public StickyThreadAdapter(Context context, List<ForumNode> forums, List<ThreadItem> threads) {
        this.context = context;
        this.forums = forums;
        this.threads = threads;
        items.addAll(forums);
        items.addAll(threads);
        // Falls back to 0 when no user id is stored.
        userId = Prefs.getInt("user_id", 0);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // header id: 0 for the forum rows, 1 for the thread rows
    @Override
    public long getHeaderId(int position) {
        // With 2 forums and 3 threads, positions 0 and 1 give header 0, and positions 2 to 4 give
        // header 1.
        return position < forums.size() ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        return inflateHeader(viewGroup);
    }

    /**
     * Keeps the current forums and rebuilds items as those forums followed by the new threads,
     * then redraws every row.
     */
    public void updateThreads(Context context, List<ThreadItem> threads){
        this.context = context;
        this.threads = threads;
        items.clear();
        items.addAll(forums);
        items.addAll(threads);
        notifyDataSetChanged();
    }

    /**
     * Like updateThreads, but replaces the forums too; items is rebuilt from the new forums and
     * threads.
     */
    public void updateAll(Context context, List<ForumNode> forums, List<ThreadItem> threads){
        this.context = context;
        this.forums = forums;
        this.threads = threads;
        items.clear();
        items.addAll(forums);
        items.addAll(threads);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // View type 0 marks a forum row and 1 a thread row, matching getItemViewType, so each cast
        // below matches the holder that onCreateViewHolder made.
        if(viewHolder.getItemViewType() == 0){
            ForumNode node = (ForumNode) items.get(position);
            ForumRowHolder forumRowHolder = (ForumRowHolder) viewHolder;
            forumRowHolder.titleView.setText(node.getTitle());
            // Date visibility is set in both branches because recycled holders keep whatever
            // visibility they were last given.
            if(node.getDate() != null){
                forumRowHolder.dateView.setVisibility(View.VISIBLE);
                forumRowHolder.dateView.setText(node.getDate());
            } else {
                forumRowHolder.dateView.setVisibility(View.GONE);
            }
            // Only the very first row of the whole list gets the white separator.
            if(position == 0){
                forumRowHolder.separatorView.setBackgroundColor(context.getResources().getColor(R.color.listItemSeparatorWhite));
            } else {
                forumRowHolder.separatorView.setBackgroundColor(context.getResources().getColor(R.color.listItemSeparatorColor));
            }
        } else {
            ThreadItem threadItem = (ThreadItem) items.get(position);
            ThreadRowHolder threadRowHolder = (ThreadRowHolder) viewHolder;
            threadRowHolder.titleView.setText(threadItem.getTitle());
            // The prefix shows only when it is non-null and non-empty, so a thread with prefix ""
            // hides the view.
            if(threadItem.getPrefix() != null && threadItem.getPrefix().length() > 0) {
                threadRowHolder.prefixView.setVisibility(View.VISIBLE);
                threadRowHolder.prefixView.setText(threadItem.getPrefix());
            } else {
                threadRowHolder.prefixView.setVisibility(View.GONE);
            }
            threadRowHolder.usernameView.setText(threadItem.getUsername());
            threadRowHolder.dateView.setText(threadItem.getLastPostDate());
            // Fills the localized replies and views strings with the thread's counts.
            threadRowHolder.replyCountView.setText(String.valueOf(context.getString(R.string.string_replies, threadItem.getReplyCount())));
            threadRowHolder.viewCountView.setText(context.getString(R.string.string_views, threadItem.getViewCount()));
            if(threadItem.getThreadId() == 0){
                threadRowHolder.rootLayout.performClick();
            } else {
                Glide.with(context).load(threadItem.getAvatar()).placeholder(R.color.avatarHolderDefaultColor).dontAnimate().into(threadRowHolder.avatarView);
                // A thread row sits at position 0 only when there are no forums; for example, with
                // 2 forums the first thread is at position 2 and gets the regular separator.
                if (position == 0) {
                    threadRowHolder.separatorView.setBackgroundColor(context.getResources().getColor(R.color.listItemSeparatorWhite));
                } else {
                    threadRowHolder.separatorView.setBackgroundColor(context.getResources().getColor(R.color.listItemSeparatorColor));
                }
                // The background is set on every bind, so a recycled row never keeps the sticky
                // color from an earlier thread; only a sticky value of 1 counts as sticky.
                if(threadItem.getSticky() == 1){
                    threadRowHolder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.stickyThreadBackgroundColor));
                } else {
                    threadRowHolder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.nonStickyThreadBackgroundColor));
                }
            }

        }
    }

    /**
     * Picks the header text; at position 0 the first row is a forum when the forum list is
     * non-empty, so it gets the sub-forums title, otherwise the threads title.
     */
    public void bindHeader(StickyHeaderHolder headerHolder, int position) {
        if(position == 0){//first position
            if(forums.size() != 0){
                headerHolder.headerTitle.setText(context.getText(R.string.subforums_sticky_header));
            } else {
                headerHolder.headerTitle.setText(context.getText(R.string.threads_sticky_header));
            }
        } else {
            headerHolder.headerTitle.setText(context.getText(R.string.threads_sticky_header));
        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        bindHeader((StickyHeaderHolder) viewholder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // The row's class decides its type: 0 for a ForumNode, 1 for anything else, which here
        // means a ThreadItem.
        return items.get(position) instanceof ForumNode ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Type 0 inflates the forum-item layout and any other type the thread-item layout, each
        // wrapped in its own holder class.
        if(viewType == 0){
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_forum_list, viewGroup, false);
            viewHolder = new ForumRowHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_thread_list, viewGroup, false);
            viewHolder = new ThreadRowHolder(view);
        }
        return viewHolder;
    }

    public StickyHeaderHolder inflateHeader(ViewGroup parent) {
        // Inflates the header layout with the adapter's context rather than the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.item_header, parent, false);
        return new StickyHeaderHolder(view);
    }

    /**
     * Thread-row holder that listens for taps on the whole row, the avatar and the username.
     */
    private class ThreadRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CircleImageView avatarView;
        TextView titleView;
        TextView prefixView;
        TextView usernameView;
        TextView dateView;
        TextView replyCountView;
        TextView viewCountView;
        LinearLayout rootLayout;
        View separatorView;

        ThreadRowHolder(View itemView) {
            super(itemView);
            avatarView = (CircleImageView) itemView.findViewById(R.id.threadListItemAvatarContainer);
            titleView = (TextView) itemView.findViewById(R.id.threadListItemTitle);
            prefixView = (TextView) itemView.findViewById(R.id.threadListItemPrefix);
            usernameView = (TextView) itemView.findViewById(R.id.threadListItemUsername);
            dateView = (TextView) itemView.findViewById(R.id.threadListItemDate);
            replyCountView = (TextView) itemView.findViewById(R.id.threadListItemReplyCount);
            viewCountView = (TextView) itemView.findViewById(R.id.threadListItemViewCount);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.threadListItemRootLayout);
            separatorView = itemView.findViewById(R.id.threadListItemSeparator);
            rootLayout.setOnClickListener(this);
            avatarView.setOnClickListener(this);
            usernameView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The forum title is filled only when the adapter's context is the thread-list screen;
            // otherwise an empty string is passed on.
            String forumTitle = "";
            if(context instanceof ThreadListActivity){
                forumTitle = ((ThreadListActivity) context).getForumTitle();
            }
            // A row being removed or not yet laid out has no position, and the tap is dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            ThreadItem threadItem = (ThreadItem) items.get(getAdapterPosition());
            if(v.getId() == R.id.threadListItemAvatarContainer || v.getId() == R.id.threadListItemUsername) {
                // Tapping your own avatar or name does nothing; any other author opens that user's
                // wall with their id, avatar URL and username.
                if (userId != threadItem.getUserId()) {
                    Intent intent = new Intent(App.getAppContext(), OtherUsersWallActivity.class);
                    intent.putExtra("user_id", threadItem.getUserId());
                    intent.putExtra("avatar_url", threadItem.getAvatar());
                    intent.putExtra("username", threadItem.getUsername());
                    context.startActivity(intent);
                }
            }
            // A tap on the row body opens the thread's posts, passing the thread id, title, forum
            // title and read date.
            if(v.getId() == R.id.threadListItemRootLayout) {
                Intent intent = new Intent(context, PostListActivity.class);
                intent.putExtra("thread_id", threadItem.getThreadId());
                intent.putExtra("thread_title", threadItem.getTitle());
                intent.putExtra("forum_title", forumTitle);
                intent.putExtra("thread_read_date", threadItem.getThreadReadDate());
                context.startActivity(intent);
            }
        }
    }

    /**
     * Forum-row holder; it reads its node from the shared items list, which the cast relies on
     * holding a ForumNode at that position.
     */
    private class ForumRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView;
        TextView dateView;
        LinearLayout rootLayout;
        View separatorView;

        ForumRowHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.forumListChildTitleContainer);
            dateView = (TextView) itemView.findViewById(R.id.forumListChildDateContainer);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.forumListItemRootLayout);
            separatorView = itemView.findViewById(R.id.forumListItemSeparator);
            rootLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            ForumNode forumNode = (ForumNode) items.get(getAdapterPosition());
            if(view.getId() == R.id.forumListItemRootLayout){
                // "Forum" nodes open the thread list, and every other node type opens the
                // sub-forum screen.
                if(forumNode.getNodeTypeId().equals("Forum")){
                    Intent intent = new Intent(App.getAppContext(), ThreadListActivity.class);
                    intent.putExtra("node_id", forumNode.getNodeId());
                    intent.putExtra("title", forumNode.getTitle());
                    intent.putExtra("can_post_in_forum", forumNode.getCanPostInForum());
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(App.getAppContext(), SubForumsActivity.class);
                    intent.putExtra("node_id", forumNode.getNodeId());
                    intent.putExtra("title", forumNode.getTitle());
                    intent.putExtra("sub_category_json_array", forumNode.getSubCategoryJsonArray());
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * Holds the single title view of a sticky header.
     */
    static class StickyHeaderHolder extends RecyclerView.ViewHolder {
        TextView headerTitle;

        StickyHeaderHolder(View itemView) {
            super(itemView);
            headerTitle = (TextView) itemView.findViewById(R.id.threadListHeader);
        }
    }
}
