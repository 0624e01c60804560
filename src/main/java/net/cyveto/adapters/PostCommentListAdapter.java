/*
 * Lists the comments on a wall post and lets the user like or unlike other users' comments.
 * bindViewHolder fills each row from a CommentItem, hides the like count when it is zero, and
 * hides the like button on the user's own comments. Tapping the button changes the row's label and
 * count at once, then toggleCommentLike sends the request through ForumApi and shows the server's
 * answer in a toast. The auth token and user id are read from Prefs once, at construction. A tap
 * changes only the views, so a later rebind shows the CommentItem's values again.
 */
package net.cyveto.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.ResponseBody;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.cyveto.App;
import net.cyveto.antichat.R;
import net.cyveto.api.ForumApi;
import net.cyveto.forum.CommentItem;
import net.cyveto.utils.Prefs;

import org.json.JSONException;
import org.json.JSONObject;

public class PostCommentListAdapter extends RecyclerView.Adapter {
    private final String tag = WallPostsAdapter.class.getSimpleName();
    private List<CommentItem> comments = new ArrayList<>();
    private Context context;
    private ForumApi apiService;
    /**
     * Defaults to an empty string when no token is stored and is sent as is with each like
     * request.
     */
    private String authToken;
    private int currentUserId;

    public PostCommentListAdapter(List<CommentItem> initialComments, Context ctx) {
        comments = initialComments;
        context = ctx;
        apiService = App.getApiService();
        authToken = Prefs.getString("auth_token", "");
        currentUserId = Prefs.getInt("user_id", 0);
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    public CommentViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_comment_list, parent, false);
        CommentViewHolder viewHolder = new CommentViewHolder(itemView);
        // Stores the holder as the view's tag, so code that has only the view can get its holder
        // back.
        itemView.setTag(viewHolder);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((CommentViewHolder) holder, position);
    }

    /**
     * Does not notify the RecyclerView, so rows stay as drawn until the caller reports a change.
     */
    public void updateData(List<CommentItem> comments, Context context) {
        this.comments = comments;
        this.context = context;
    }

    class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CircleImageView avatarView;
        TextView usernameView;
        TextView dateView;
        TextView messageView;
        TextView likeCountView;
        TextView likeButton;
        LinearLayout commentItemLayout;
        View separator;

        CommentViewHolder(View v) {
            super(v);
            avatarView = (CircleImageView) v.findViewById(R.id.postCommentAvatarContainer);
            usernameView = (TextView) v.findViewById(R.id.postCommentUsernameContainer);
            dateView = (TextView) v.findViewById(R.id.postCommentDateContainer);
            messageView = (TextView) v.findViewById(R.id.postCommentMessageContainer);
            likeCountView = (TextView) v.findViewById(R.id.postCommentLikeCountContainer);
            likeButton = (TextView) v.findViewById(R.id.postCommentLikeButton);
            commentItemLayout = (LinearLayout) v.findViewById(R.id.commentItemLinearLayout);
            separator = v.findViewById(R.id.postCommentListItemSeparator);
            // Only the like button is clickable, so onClick's id check matches just that button.
            likeButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A row being removed or not yet laid out has no position, and the tap is dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            CommentItem comment = comments.get(getAdapterPosition());

            if (view.getId() == R.id.postCommentLikeButton) {
                // the count view shows "<count> <label>", so the number is the first word
                String likeCountStr = likeCountView.getText().toString();
                String[] parts = likeCountStr.split(" ");
                // Example: "3 likes" splits into "3" and "likes", giving 3. If the first word is
                // not an integer, parseInt throws a NumberFormatException.
                int likeCount = Integer.parseInt(parts[0]);

                // The label is set from string resources, so it is compared with R.string.like.
                if (likeButton.getText().toString().equals(context.getString(R.string.like))) {
                    likeButton.setText(context.getString(R.string.unlike));
                    // Example: a count of 3 becomes 4, and the count is shown even if it was
                    // hidden at zero.
                    likeCount++;

                    String text = context.getResources().getString(R.string.post_likes_count, likeCount);
                    likeCountView.setText(text);
                    likeCountView.setVisibility(View.VISIBLE);
                } else {
                    likeButton.setText(context.getString(R.string.like));
                    likeCount--;

                    // Example: 1 becomes 0 and the count is hidden, but the text is still set to 0
                    // so a later like can parse it.
                    if (likeCount == 0)
                        likeCountView.setVisibility(View.INVISIBLE);

                    String text = context.getResources().getString(R.string.post_likes_count, likeCount);
                    likeCountView.setText(text);
                }

                // The row is updated before the request is sent. The callbacks only show toasts or
                // log, so the row keeps its new state whatever the server answers.
                toggleCommentLike(comment);
            }
        }
    }

    private void toggleCommentLike(CommentItem comment) {
        int commentAuthorId = comment.getUserId();
        int profilePostId = comment.getProfilePostId();
        int commentId = comment.getCommentId();

        // Liking and unliking use the same call; the response's data.liked field tells which one
        // the server applied.
        apiService.wallLikeComment(currentUserId, commentAuthorId, authToken, profilePostId, commentId).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                // On an HTTP success, status 1 means the toggle was applied and data.liked picks
                // the toast; any other status shows a generic error toast.
                if (response.isSuccessful()) {
                    try {
                        JSONObject responseObj = new JSONObject(response.body().string());

                        if (responseObj.getInt("status") == 1) {
                            JSONObject data = responseObj.getJSONObject("data");
                            boolean liked = data.getBoolean("liked");

                            if (liked) {
                                Toast.makeText(App.getAppContext(), R.string.comment_liked, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(App.getAppContext(), R.string.comment_unliked, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, R.string.error_liking_comment_please_try_again_after_sometime, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // On an HTTP error, the body is expected to look like
                        // {"error":{"message":...}}, and that message is shown. A body that cannot
                        // be read or parsed is only printed.
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        Log.d(tag, response.toString());
                        String message = jsonObject.getJSONObject("error").getString("message");
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                Log.d(tag, "Request Failed.");
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    public void bindViewHolder(CommentViewHolder viewHolder, int position) {
        CommentItem comment = comments.get(position);

        // The first row gets a white separator; both branches set the colour because holders are
        // recycled.
        if (position == 0) {
            viewHolder.separator.setBackgroundColor(context.getResources().getColor(R.color.listItemSeparatorWhite));
        } else {
            viewHolder.separator.setBackgroundColor(context.getResources().getColor(R.color.listItemSeparatorColor));
        }

        Glide.with(context).load(comment.getAvatarUrl()).placeholder(R.color.avatarHolderDefaultColor).dontAnimate().into(viewHolder.avatarView);
        viewHolder.usernameView.setText(comment.getUsername());
        viewHolder.dateView.setText(comment.getDate());
        viewHolder.messageView.setText(comment.getMessage());

        // INVISIBLE rather than GONE keeps the count's space, so the row layout does not shift
        // when a like makes it visible.
        if (comment.getLikeCount() == 0) {
            viewHolder.likeCountView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.likeCountView.setVisibility(View.VISIBLE);
        }

        // The text is set even when hidden, because onClick reads the number back from this view.
        viewHolder.likeCountView.setText(context.getString(R.string.comment_likes_count, comment.getLikeCount()));

        // The user's own comments cannot be liked; the button is hidden, not disabled.
        if (comment.getUserId() == currentUserId) {
            viewHolder.likeButton.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.likeButton.setVisibility(View.VISIBLE);
        }

        // The label doubles as the like state, since onClick compares it with R.string.like to
        // choose between liking and unliking.
        if (comment.isLiked()) {
            viewHolder.likeButton.setText(context.getString(R.string.unlike));
        } else {
            viewHolder.likeButton.setText(context.getString(R.string.like));
        }
    }
}
