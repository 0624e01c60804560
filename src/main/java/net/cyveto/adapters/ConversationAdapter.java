/*
 * Lists conversations in a RecyclerView and routes taps: a row tap opens the chat for that
 * conversation, while an avatar or username tap opens the other user's wall. The signed-in user id
 * is read from preferences once at construction and compared against each conversation's author,
 * so no wall opens for one's own entries. The list can be swapped whole through setConversations
 * or grown at the top through prependConversation, and both keep RecyclerView informed.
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
import net.cyveto.activities.ChatActivity;
import net.cyveto.activities.OtherUsersWallActivity;
import net.cyveto.antichat.R;
import net.cyveto.forum.MessageItem;
import net.cyveto.utils.Prefs;

public class ConversationAdapter extends RecyclerView.Adapter {

    private final String TAG = ConversationAdapter.class.getSimpleName();

    /**
     * Replaced by the constructor and by setConversations; prependConversation mutates whichever
     * list is current, so that list must support add.
     */
    private List<MessageItem> conversations = new ArrayList<>();
    private Context context;
    private int userId;

    public ConversationAdapter(Context context, List<MessageItem> conversations) {
        this.context = context;
        this.conversations = conversations;
        // Defaults to 0 when no id is stored; the value is not refreshed if the stored id changes
        // later.
        userId = Prefs.getInt("user_id", 0);
    }

    @Override
    public int getItemCount() {
        return conversations.size();
    }

    public ConversationViewHolder createConversationViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.item_conversation_list, parent, false);
        ConversationViewHolder viewHolder = new ConversationViewHolder(view);
        view.setTag(viewHolder);

        return viewHolder;
    }

    /**
     * Swaps in a new list and context and redraws every row; the list is used directly, so later
     * outside changes to it need their own notify.
     */
    public void setConversations(Context context, List<MessageItem> items) {
        this.context = context;
        conversations = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ConversationViewHolder) holder, position);
    }

    public void bindViewHolder(ConversationViewHolder viewHolder, int position) {
        MessageItem conversation = conversations.get(position);
        viewHolder.title.setText(conversation.getTitle());
        viewHolder.username.setText(conversation.getUsername());
        viewHolder.date.setText(conversation.getDate());
        viewHolder.replyCount.setText(String.valueOf(context.getString(R.string.string_replies, conversation.getReplyCount())));

        // Glide shows the placeholder color until the avatar loads, and dontAnimate turns off its
        // transition when the image arrives.
        Glide.with(context)
                .load(conversation.getAvatarUrl())
                .placeholder(R.color.avatarHolderDefaultColor)
                .dontAnimate()
                .into(viewHolder.avatar);

        // The top row gets the white separator and every other row the regular separator color;
        // both branches set it because holders are recycled across positions.
        if (position == 0) {
            viewHolder.separator.setBackgroundColor(context.getResources().getColor(R.color.listItemSeparatorWhite));
        } else {
            viewHolder.separator.setBackgroundColor(context.getResources().getColor(R.color.listItemSeparatorColor));
        }
    }

    /**
     * prepend new conversation to current list.
     */
    public void prependConversation(MessageItem item, RecyclerView view) {
        // Inserting at index 0 shifts every existing row down by one; notifyItemInserted lets
        // RecyclerView animate that shift instead of redrawing everything, and the scroll brings
        // the new row into view.
        conversations.add(0, item);
        this.notifyItemInserted(0);
        view.scrollToPosition(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createConversationViewHolder(parent, viewType);
    }

    /**
     * Caches the row's views and handles taps on the whole row, the avatar and the username.
     */
    class ConversationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CircleImageView avatar;
        TextView title;
        TextView username;
        TextView date;
        TextView replyCount;
        LinearLayout rootLayout;
        View separator;

        ConversationViewHolder(View view) {
            super(view);
            avatar = (CircleImageView) view.findViewById(R.id.conversationListItemAvatarContainer);
            title = (TextView) view.findViewById(R.id.conversationListItemTitle);
            username = (TextView) view.findViewById(R.id.conversationListItemUsername);
            date = (TextView) view.findViewById(R.id.conversationListItemDate);
            replyCount = (TextView) view.findViewById(R.id.conversationListItemReplyCount);
            rootLayout = (LinearLayout) view.findViewById(R.id.conversationListItemRootLayout);
            separator = view.findViewById(R.id.conversationListItemSeparator);

            rootLayout.setOnClickListener(this);
            avatar.setOnClickListener(this);
            username.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time because rows shift after a prepend.
            // A row being removed or not yet laid out has no position, and the tap is dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            MessageItem conversation = conversations.get(getAdapterPosition());
            // A row tap opens ChatActivity with the conversation id and title as extras.
            if (v.getId() == R.id.conversationListItemRootLayout) {
                Intent intent = new Intent(v.getContext(), ChatActivity.class);
                intent.putExtra("conversation_id", conversation.getConversationId());
                intent.putExtra("conversation_title", conversation.getTitle());
                v.getContext().startActivity(intent);
            }

            // Avatar and username taps carry their own view ids, so they skip the chat branch
            // above and open the author's wall instead.
            if (v.getId() == R.id.conversationListItemUsername ||
                    v.getId() == R.id.conversationListItemAvatarContainer) {
                // Skipped when the author is the signed-in user; with no stored id (0), every
                // author with a nonzero id qualifies.
                if (userId != conversation.getUserId()) {
                    // Built with the application context but started from the tapped view's
                    // context.
                    Intent intent = new Intent(App.getAppContext(), OtherUsersWallActivity.class);
                    intent.putExtra("user_id", conversation.getUserId());
                    intent.putExtra("avatar_url", conversation.getAvatarUrl());
                    intent.putExtra("username", conversation.getUsername());
                    v.getContext().startActivity(intent);
                }
            }
        }
    }
}
