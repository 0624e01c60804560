/*
 * Shows a list of threads as rows with avatar, title, optional prefix, author, last-post date and
 * reply and view counts, and opens the author's wall or the thread's posts on tap. RecyclerView
 * calls onCreateViewHolder, which delegates to inflateHolder, and onBindViewHolder, which
 * delegates to bindItem. The inner holder reads the adapter's threads, context and userId fields
 * when a tap arrives, so it always sees the list most recently set through the constructor or
 * updateData.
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
import net.cyveto.activities.ThreadListActivity;
import net.cyveto.antichat.R;
import net.cyveto.forum.ThreadItem;
import net.cyveto.utils.Prefs;

public class ThreadListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG = ThreadListAdapter.class.getSimpleName();

    private List<ThreadItem> threads = new ArrayList<>();
    private Context context;
    /**
     * Signed-in user's id, read from preferences once in the constructor, defaulting to 0.
     */
    private int userId;

    public ThreadListAdapter(List<ThreadItem> threads, Context context) {
        this.threads = threads;
        this.context = context;
        userId = Prefs.getInt("user_id", 0);
    }

    @Override
    public int getItemCount() {
        return threads.size();
    }

    /**
     * The viewType argument is unused because every row uses the thread-item layout.
     */
    public ThreadListHolder inflateHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_thread_list, viewGroup, false);
        ThreadListHolder viewHolder = new ThreadListHolder(view);
        view.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((ThreadListHolder) viewHolder, position);
    }

    /**
     * Only replaces the list and context references; rows already on screen stay as they are until
     * the adapter is notified.
     */
    public void updateData(List<ThreadItem> threads, Context context){
        this.threads = threads;
        this.context = context;
    }

    /**
     * Copies one thread's fields into the holder, setting visibility and separator color on every
     * call because holders are recycled.
     */
    public void bindItem(ThreadListHolder threadListHolder, int position) {
        ThreadItem threadItem = threads.get(position);
            threadListHolder.titleView.setText(threadItem.getTitle());
            // A null or empty prefix hides the prefix view; anything else shows it.
            if(threadItem.getPrefix() != null && threadItem.getPrefix().length() > 0) {
                threadListHolder.prefixView.setVisibility(View.VISIBLE);
                threadListHolder.prefixView.setText(threadItem.getPrefix());
            } else {
                threadListHolder.prefixView.setVisibility(View.GONE);
            }
            threadListHolder.usernameView.setText(threadItem.getUsername());
            threadListHolder.dateView.setText(threadItem.getLastPostDate());
            threadListHolder.replyCountView.setText(String.valueOf(context.getString(R.string.string_replies, threadItem.getReplyCount())));
            threadListHolder.viewCountView.setText(context.getString(R.string.string_views, threadItem.getViewCount()));
            // Loads the avatar URL into the circular view, showing the default color until it
            // arrives and with no fade-in.
            Glide.with(context).load(threadItem.getAvatar()).placeholder(R.color.avatarHolderDefaultColor).dontAnimate().into(threadListHolder.avatarView);
            // Position 0 gets the white separator and every other row the regular separator color.
            if (position == 0) {
                threadListHolder.separatorView.setBackgroundColor(context.getResources().getColor(R.color.listItemSeparatorWhite));
            } else {
                threadListHolder.separatorView.setBackgroundColor(context.getResources().getColor(R.color.listItemSeparatorColor));
            }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateHolder(viewGroup, viewType);
    }


    /**
     * Looks up every row view once and sends taps on the row, avatar and username to onClick.
     */
    class ThreadListHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CircleImageView avatarView;
        TextView titleView;
        TextView prefixView;
        TextView usernameView;
        TextView dateView;
        TextView replyCountView;
        TextView viewCountView;
        LinearLayout rootLayout;
        View separatorView;

        ThreadListHolder(View itemView) {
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
            // The forum title comes from the context only when it is the thread-list screen;
            // otherwise it stays empty.
            String forumTitle = "";
            if(context instanceof ThreadListActivity){
                forumTitle = ((ThreadListActivity) context).getForumTitle();
            }
            // A row being removed or not yet laid out has no position, and the tap is dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            ThreadItem threadItem = threads.get(getAdapterPosition());
            if(v.getId() == R.id.threadListItemAvatarContainer || v.getId() == R.id.threadListItemUsername) {
                // No wall is opened when the thread's author is the signed-in user.
                if (userId != threadItem.getUserId()) {
                    Intent intent = new Intent(App.getAppContext(), OtherUsersWallActivity.class);
                    intent.putExtra("user_id", threadItem.getUserId());
                    intent.putExtra("avatar_url", threadItem.getAvatar());
                    intent.putExtra("username", threadItem.getUsername());
                    // The activity is started from the tapped view's context, not the adapter's
                    // stored one.
                    v.getContext().startActivity(intent);
                }
            }
            // A tap on the row body opens the post list for this thread, passing its id, title,
            // read date and the forum title.
            if(v.getId() == R.id.threadListItemRootLayout) {
                Intent intent = new Intent(context, PostListActivity.class);
                intent.putExtra("thread_id", threadItem.getThreadId());
                intent.putExtra("thread_title", threadItem.getTitle());
                intent.putExtra("forum_title", forumTitle);
                intent.putExtra("thread_read_date", threadItem.getThreadReadDate());
                v.getContext().startActivity(intent);
            }
        }

    }


}
