/*
 * Shows chat messages in a RecyclerView, using one of two row layouts depending on whether the
 * sender's user id equals the id stored in Prefs under "user_id". getItemViewType returns 0 for
 * the user's own messages and 1 for everyone else's. onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder casts the holder back by that type and fills in the text, time and
 * avatar. The list is held by reference; addMessage puts new messages at index 0, so the newest
 * message is always at position 0. Tapping the avatar on another user's row opens that user's
 * wall.
 */
package net.cyveto.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import net.cyveto.App;
import net.cyveto.activities.ChatActivity;
import net.cyveto.activities.OtherUsersWallActivity;
import net.cyveto.antichat.R;
import net.cyveto.forum.ChatMessage;
import net.cyveto.utils.Prefs;

public class MessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<ChatMessage> messages;
    /**
     * Read once in the constructor and defaults to 0 when no id is stored, so a later change to
     * the stored id is not seen by this adapter.
     */
    private int currentUserId;

    public MessageListAdapter(Context context, ArrayList<ChatMessage> messages) {
        this.context = context;
        this.messages = messages;
        this.currentUserId = Prefs.getInt("user_id", 0);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Holds the views of a row written by another user; only its avatar is made clickable.
     */
    private class LeftMessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CircleImageView avatarView;
        TextView messageView;
        TextView timeView;

        LeftMessageViewHolder(View view) {
            super(view);
            avatarView = (CircleImageView) view.findViewById(R.id.messageListItemAvatarContainer);
            messageView = (TextView) view.findViewById(R.id.messageListItemMessageContainer);
            timeView = (TextView) view.findViewById(R.id.messageListItemTimeContainer);
            avatarView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The message is looked up by this holder's current position in the list. Rows added
            // or removed since binding therefore do not send the tap to the wrong message.
            // A row being removed or not yet laid out has no position, and the tap is dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            ChatMessage message = messages.get(getAdapterPosition());

            if (view.getId() == R.id.messageListItemAvatarContainer) {
                // The intent is built with the application context but started from the tapped
                // view's context, and carries the sender's id, avatar URL and username for the
                // wall screen.
                Intent intent = new Intent(App.getAppContext(), OtherUsersWallActivity.class);
                intent.putExtra("user_id", message.getUserId());
                intent.putExtra("avatar_url", message.getAvatarUrl());
                intent.putExtra("username", message.getUsername());
                view.getContext().startActivity(intent);
            }
        }
    }

    /**
     * Holds the views of a row written by the current user, inflated from item_right_message_list.
     */
    private class RightMessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CircleImageView avatarView;
        TextView messageView;
        TextView timeView;

        RightMessageViewHolder(View view) {
            super(view);
            avatarView = (CircleImageView) view.findViewById(R.id.messageListItemAvatarContainer);
            messageView = (TextView) view.findViewById(R.id.messageListItemMessageContainer);
            timeView = (TextView) view.findViewById(R.id.messageListTimeContainer);
        }

        @Override
        public void onClick(View view) {

        }
    }

    /**
     * Swaps both the context and the list and redraws every row, so later addMessage calls insert
     * into the new list.
     */
    public void updateData(Context context, ArrayList<ChatMessage> messages) {
        this.context = context;
        this.messages = messages;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChatMessage message = messages.get(position);
        // The text is parsed as HTML so markup shows as styled text; Linkify then runs on the text
        // already in the view and turns web URLs into links.
        String messageText = message.getMessage();

        if (holder.getItemViewType() == 0) {
            // The cast holds only because getItemViewType and onCreateViewHolder pair type 0 with
            // RightMessageViewHolder.
            RightMessageViewHolder rightMessageViewHolder = (RightMessageViewHolder) holder;
            rightMessageViewHolder.messageView.setText(Html.fromHtml(messageText));
            rightMessageViewHolder.timeView.setText(message.getTime());

            // Glide shows the placeholder colour until the avatar loads and skips the fade-in
            // animation.
            Glide.with(context).load(message.getAvatarUrl()).placeholder(R.color.avatarHolderDefaultColor).dontAnimate().into(rightMessageViewHolder.avatarView);
            Linkify.addLinks(rightMessageViewHolder.messageView, Linkify.WEB_URLS);
        } else {
            LeftMessageViewHolder leftMessageViewHolder = (LeftMessageViewHolder) holder;
            leftMessageViewHolder.messageView.setText(Html.fromHtml(messageText));
            leftMessageViewHolder.timeView.setText(message.getTime());

            Glide.with(context).load(message.getAvatarUrl()).placeholder(R.color.avatarHolderDefaultColor).dontAnimate().into(leftMessageViewHolder.avatarView);
            Linkify.addLinks(leftMessageViewHolder.messageView, Linkify.WEB_URLS);
        }
    }

    /**
     * Inserting at 0 and notifying just that position keeps the other rows and lets the list
     * animate; scrolling to 0 brings the new message into view.
     */
    public void addMessage(ChatMessage message, RecyclerView listView) {
        messages.add(0, message);
        notifyItemInserted(0);
        listView.scrollToPosition(0);

        // When the adapter was created from a ChatActivity, its progress indicator is hidden once
        // the message appears.
        if (context instanceof ChatActivity)
            ((ChatActivity) context).showProgress(false);
    }

    // 0 = message sent by the current user (right side), 1 = message from someone else (left side)
    @Override
    public int getItemViewType(int position) {
        // Example: with currentUserId 42, a message from user 42 gives 0 (right) and one from user
        // 7 gives 1 (left); with no stored id, messages from user 0 count as the user's own.
        return (messages.get(position).getUserId() == currentUserId)? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        // Any type other than 0 gets the left-side layout.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_right_message_list, parent, false);
            viewHolder = new RightMessageViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_left_message_list, parent, false);
            viewHolder = new LeftMessageViewHolder(v);
        }

        return viewHolder;
    }
}
