/*
 * Lists notifications in a RecyclerView with one row layout. Tapping a row opens a screen chosen
 * by the notification's content type: a wall post detail for "profile_post" and
 * "profile_post_comment", or a forum thread for "post". onCreateViewHolder hands off to
 * inflateViewHolder and onBindViewHolder to bindViewHolder, which fill in the message, date,
 * avatar and colours. The list is held as given and replaced by updateData, and taps look up their
 * item in whichever list is current. All intent extras come from the notification's JSON content,
 * plus its avatar URL.
 */
package net.cyveto.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import net.cyveto.App;
import net.cyveto.activities.PostListActivity;
import net.cyveto.activities.WallPostDetailActivity;
import net.cyveto.antichat.R;
import net.cyveto.forum.Notification;
import net.cyveto.utils.DateFormatter;
import net.cyveto.utils.Prefs;

import org.json.JSONObject;

/**
 * Adapter class responsible for holding data of notifications and helps in
 * setting on the listview.
 */
public class NotificationListAdapter extends RecyclerView.Adapter {
    private final String tag = NotificationListAdapter.class.getSimpleName();
    private List<Notification> notifications = new ArrayList<>();
    private Context context;
    private int currentUserId;

    public NotificationListAdapter(Context ctx, List<Notification> initialNotifications) {
        context = ctx;
        notifications = initialNotifications;
        currentUserId = Prefs.getInt("user_id", 0);
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    public NotificationViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification_list, parent, false);
        NotificationViewHolder viewHolder = new NotificationViewHolder(itemView);
        // Stores the holder as the view's tag, so code that has only the view can get its holder
        // back.
        itemView.setTag(viewHolder);

        return viewHolder;
    }

    /**
     * Class holds the fields of item in list
     */
    class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView messageView;
        RelativeLayout container;
        TextView dateView;
        CircleImageView avatarView;
        View separator;

        NotificationViewHolder(View v) {
            super(v);
            messageView = (TextView) v.findViewById(R.id.alertMessageContainer);
            container = (RelativeLayout) v.findViewById(R.id.notificationListItemContainer);
            separator = v.findViewById(R.id.notificationListItemSeparator);
            dateView = (TextView) v.findViewById(R.id.alertDateContainer);
            avatarView = (CircleImageView) v.findViewById(R.id.avatarContainer);
            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The notification is looked up by the holder's current position, so it matches the
            // row even after the list has changed.
            // A row being removed or not yet laid out has no position, and the tap is dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            Notification notification = notifications.get(getAdapterPosition());

            if (view.getId() == R.id.notificationListItemContainer) {
                // The type is matched case-sensitively against three strings; a notification of
                // any other type does nothing when tapped.
                if (notification.getContentType().equals("profile_post")) {
                    JSONObject content = notification.getContent();
                    Intent intent = new Intent(App.getAppContext(), WallPostDetailActivity.class);
                    // If a key is missing or has the wrong type, a JSONException skips the rest of
                    // the block. Extras already added stay, and the activity still starts with a
                    // partial set.
                    try {
                        intent.putExtra("user_id", content.getInt("user_id"));
                        intent.putExtra("profile_post_id", content.getInt("profile_post_id"));
                        intent.putExtra("username", content.getString("username"));
                        intent.putExtra("message", content.getString("message"));
                        intent.putExtra("like_count", content.getInt("likes"));
                        // The raw number from the content is formatted before it is sent, so the
                        // detail screen receives display text rather than the number.
                        intent.putExtra("post_date", DateFormatter.format(content.getLong("post_date")));
                        // The avatar comes from the notification itself rather than from the JSON
                        // content.
                        intent.putExtra("post_user_avatar", notification.getAvatarUrl());
                        // Both flags are fixed to false, so the detail screen opens showing the
                        // post as not liked and without focusing the reply box.
                        intent.putExtra("post_liked", false);
                        intent.putExtra("focus_reply", false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    view.getContext().startActivity(intent);
                } else if (notification.getContentType().equals("profile_post_comment")) {
                    JSONObject content = notification.getContent();
                    Intent intent = new Intent(App.getAppContext(), WallPostDetailActivity.class);
                    try {
                        // For a comment, the post fields are nested under "profilePost", so the
                        // detail screen is opened for the parent post using that object's ids and
                        // text.
                        JSONObject post = content.getJSONObject("profilePost");
                        intent.putExtra("user_id", post.getInt("user_id"));
                        intent.putExtra("profile_post_id", post.getInt("profile_post_id"));
                        intent.putExtra("username", post.getString("username"));
                        intent.putExtra("message", post.getString("message"));
                        intent.putExtra("like_count", post.getInt("likes"));
                        intent.putExtra("post_date", DateFormatter.format(post.getLong("post_date")));
                        intent.putExtra("post_user_avatar", notification.getAvatarUrl());
                        intent.putExtra("post_liked", false);
                        intent.putExtra("focus_reply", false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    view.getContext().startActivity(intent);
                } else if (notification.getContentType().equals("post")) {
                    JSONObject content = notification.getContent();
                    Intent intent = new Intent(App.getAppContext(), PostListActivity.class);
                    try {
                        // Opens the thread list with the thread and forum titles and passes the
                        // post's id under "load_content_id".
                        intent.putExtra("thread_id", content.getInt("thread_id"));
                        intent.putExtra("thread_title", content.getString("title"));
                        intent.putExtra("forum_title", content.getString("node_title"));
                        intent.putExtra("load_content_id", content.getInt("post_id"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    view.getContext().startActivity(intent);
                }
            }
        }
    }

    /**
     * Swaps the context and list and redraws every row; taps afterwards read from the new list.
     */
    public void updateData(Context context, List<Notification> notifications) {
        this.context = context;
        this.notifications = notifications;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((NotificationViewHolder)holder, position);
    }

    public void bindViewHolder(NotificationViewHolder viewHolder, int position) {
        Notification notification = notifications.get(position);

        String message = notification.getMessage();
        viewHolder.messageView.setText(message);
        viewHolder.dateView.setText(notification.getDate());

        Glide.with(context).load(notification.getAvatarUrl()).placeholder(R.color.avatarHolderDefaultColor).dontAnimate().into(viewHolder.avatarView);

        // Holders are recycled, so both branches set the colour; otherwise a holder moved away
        // from position 0 would keep the white separator.
        if (position == 0)
            viewHolder.separator.setBackgroundColor(context.getResources().getColor(R.color.listItemSeparatorWhite));
        else
            viewHolder.separator.setBackgroundColor(context.getResources().getColor(R.color.listItemSeparatorColor));

        // Every row gets the read-item background, whatever notification it shows.
        viewHolder.container.setBackgroundColor(context.getResources().getColor(R.color.readItemBackground));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }
}
