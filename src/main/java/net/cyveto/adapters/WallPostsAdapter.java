/*
 * Displays wall posts in a RecyclerView and handles the taps on each row: liking or unliking,
 * opening the post detail screen, and opening another user's wall. Each row is filled from a
 * WallPost by bindPost, and the ViewHolder's single onClick dispatches on the id of the tapped
 * view. A like tap changes the row text and the post's liked flag at once, then sends the request
 * through ForumApi and changes the post's like count when the server confirms it. The detail
 * screen is started for a result with request code 5, and updateLikeState applies a LikeEvent to
 * the post at a given position.
 */
package net.cyveto.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.cyveto.App;
import net.cyveto.activities.OtherUsersWallActivity;
import net.cyveto.activities.WallActivity;
import net.cyveto.activities.WallPostDetailActivity;
import net.cyveto.antichat.R;
import net.cyveto.api.ForumApi;
import net.cyveto.forum.LikeEvent;
import net.cyveto.forum.LikeResponse;
import net.cyveto.forum.WallPost;
import net.cyveto.utils.Prefs;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Class to create and display WallPost items
 * Uses RecyclerView & WallPostViewHolder to bind a WallPost object to display
 * Different view click handlers are defined here.
 */
public class WallPostsAdapter extends RecyclerView.Adapter {
    /**
     * Id of the user whose wall is shown; tapping an author with this id opens nothing.
     */
    private final int profileUserId;
    private final String tag = WallPostsAdapter.class.getSimpleName();
    private List<WallPost> posts = new ArrayList<>();
    private Context context;
    private ForumApi apiService;
    private String authToken;
    private int userId;
    private boolean isOwnWall;
    private ActivityOptionsCompat activityOptions;

    public WallPostsAdapter(List<WallPost> posts, Context context, boolean isOwnWall, int profileUserId) {
        this.posts = posts;
        this.context = context;
        this.apiService = App.getApiService();
        // The token and user id are read once here, with defaults of an empty string and 0, and
        // every like request and own-post check uses these copies.
        this.authToken = Prefs.getString("auth_token", "");
        this.userId = Prefs.getInt("user_id", 0);
        this.isOwnWall = isOwnWall; // if false, then displays other user's wall
        this.profileUserId = profileUserId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPostViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPost((WallPostViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    /**
     * Creates a new view holder object
     *
     * @param parent View Parent
     * @param type   View type
     * @return the new view holder
     */
    public WallPostViewHolder createPostViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wall_posts_list, parent, false);

        WallPostViewHolder holder = new WallPostViewHolder(view);

        view.setTag(holder);
        return holder;
    }

    /**
     * Updates the list of posts and the context
     *
     * @param posts Arraylist of posts
     * @param context Context
     */
    public void updatePosts(List<WallPost> posts, Context context) {
        // Only swaps the references; the caller has to notify the adapter before the new list is
        // drawn.
        this.posts = posts;
        this.context = context;
    }

    /**
     * Binds information from arraylist to the layout
     *
     * @param vh       ViewHolder object
     * @param position Item Position
     */
    public void bindPost(final WallPostViewHolder vh, int position) {
        final WallPost post = posts.get(position);

        // First item in the list doesn't have a separator
        if (position == 0) {
            vh.separator.setBackgroundColor(context.getResources().getColor(R.color.listItemSeparatorWhite));
        } else {
            vh.separator.setBackgroundColor(context.getResources().getColor(R.color.listItemSeparatorColor));
        }

        vh.username.setText(post.getUsername());
        Glide.with(context)
                .load(post.getAvatar())
                .placeholder(R.color.avatarHolderDefaultColor)
                .dontAnimate()
                .into(vh.avatar);
        vh.date.setText(post.getPostDate());

        // The count is hidden for zero or negative values, but its text is still set below, so a
        // later like tap can read a number from it.
        if (post.getLikes() <= 0) {
            vh.likeCount.setVisibility(View.INVISIBLE);
        } else {
            vh.likeCount.setVisibility(View.VISIBLE);
        }

        vh.likeCount.setText(context.getString(R.string.post_likes_count, post.getLikes()));

        // Hide button if user is own post
        if (userId == post.getUserId()) {
            // INVISIBLE keeps the button's space in the row, so own posts keep the same layout as
            // other posts.
            vh.likeButton.setVisibility(View.INVISIBLE);
        } else {
            vh.likeButton.setVisibility(View.VISIBLE);
        }

        // Check if post is already liked by the logged in user
        if (post.getLiked()) {
            vh.likeButton.setText(context.getString(R.string.unlike));
        } else {
            vh.likeButton.setText(context.getString(R.string.like));
        }

        vh.message.setText(post.getMessage());
    }

    public void updateLikeState(LikeEvent likeEvent) {
        // The event's position picks the post, and the post id must also match, so an event whose
        // position now holds a different post is ignored.
        WallPost post = posts.get(likeEvent.getPosition());

        // Nothing changes when the liked flag already equals the event's, so a repeated event
        // cannot count twice; for example, liked false with 3 likes and an event with liked true
        // gives liked true and 4 likes.
        if (post.getProfilePostId() == likeEvent.getPostId() && post.getLiked() != likeEvent.isLiked()) {
            if (likeEvent.isLiked()) {
                post.setLiked(true);
                post.setLikes(post.getLikes() + 1);
            } else {
                post.setLiked(false);
                post.setLikes(post.getLikes() - 1);
            }

            notifyItemChanged(likeEvent.getPosition());
        }
    }

    /**
     * Contains layout widgets defined in item_wall_posts_list.xml
     */
    class WallPostViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CircleImageView avatar;
        TextView username, date, message, likeCount, likeButton, replyButton;
        LinearLayout itemLayout, rightContainer;
        View separator;

        /**
         * All five clickable views share this holder as their listener, and onClick tells them
         * apart by view id.
         */
        WallPostViewHolder(View itemView) {
            super(itemView);
            avatar = (CircleImageView) itemView.findViewById(R.id.postAvatarContainer);
            username = (TextView) itemView.findViewById(R.id.postUsernameContainer);
            date = (TextView) itemView.findViewById(R.id.postDateContainer);
            message = (TextView) itemView.findViewById(R.id.postMessageContainer);
            likeCount = (TextView) itemView.findViewById(R.id.postLikeCountContainer);
            likeButton = (TextView) itemView.findViewById(R.id.postLikeButton);
            replyButton = (TextView) itemView.findViewById(R.id.postReplyButton);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.postItemLinearLayout);
            rightContainer = (LinearLayout) itemView.findViewById(R.id.postRightContainer);
            separator = itemView.findViewById(R.id.wallPostListItemSeparator);

            likeButton.setOnClickListener(this);
            replyButton.setOnClickListener(this);
            avatar.setOnClickListener(this);
            username.setOnClickListener(this);
            itemLayout.setOnClickListener(this);

        }

        /**
         * Sends a like request for the given post and updates its like count on success.
         *
         * @param post WallPost object
         */
        private void sendLikeRequest(final WallPost post) {
            int authorUserId = post.getUserId();
            int profilePostId = post.getProfilePostId();

            // One call serves both directions; the reply's data.liked decides whether the count
            // goes up or down.
            Call<LikeResponse> likeCall = apiService.wallLikePost(userId, authorUserId, authToken, profilePostId);

            likeCall.enqueue(new Callback<LikeResponse>() {

                @Override
                public void onResponse(Call<LikeResponse> call, Response<LikeResponse> response) {
                    if (response.isSuccessful()) {
                        LikeResponse likeResp = response.body();
                        assert likeResp != null;
                        // Only status 1 counts as success; other statuses in a successful response
                        // change nothing.
                        if (likeResp.status == 1) {
                            if (likeResp.data.liked) {
                                Toast.makeText(App.getAppContext(), R.string.post_liked, Toast.LENGTH_SHORT).show();
                                // The model's count changes here, separately from the text already
                                // changed in onClick, so the next bind of this row shows the count
                                // the server confirmed.
                                post.setLikes(post.getLikes() + 1);
                            } else {
                                Toast.makeText(App.getAppContext(), R.string.post_unliked, Toast.LENGTH_SHORT).show();
                                // The count is kept from going below zero.
                                if (post.getLikes() != 0) {
                                    post.setLikes(post.getLikes() - 1);
                                }
                            }
                        }
                    } else {
                        try {
                            // An error body is read as JSON holding error.message, which is shown
                            // as a toast; a body of any other shape is only logged.
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            JSONObject errorJson = jObjError.getJSONObject("error");
                            String msg = errorJson.getString("message");
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<LikeResponse> call, Throwable t) {
                    // Network failures are only logged, and the changes made in onClick stay.
                    t.printStackTrace();
                }
            });
        }

        @Override
        public void onClick(View view) {
            // A row being removed or not yet laid out has no position, and the tap is dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            WallPost post = posts.get(getAdapterPosition());

            // Like button
            if (view.getId() == R.id.postLikeButton) {
                // The count is read back from the displayed text by taking everything before the
                // first space, so a text starting with "3 " gives 3; this relies on the
                // post_likes_count format starting with the number.
                String likeCountText = likeCount.getText().toString().split(" ")[0];
                int likeCountValue = Integer.parseInt(likeCountText);

                // The toggle direction depends on the button text matching the like label. Any
                // other text is handled as an unlike.
                if (likeButton.getText().toString().equals(context.getString(R.string.like))) {
                    likeButton.setText(context.getString(R.string.unlike));
                    // The row text and the post's liked flag change before the request is sent, so
                    // the tap shows at once.
                    likeCountValue++;
                    likeCount.setText(context.getResources().getString(R.string.post_likes_count, likeCountValue));
                    likeCount.setVisibility(View.VISIBLE);
                    post.setLiked(true);
                } else { // Unlike user post
                    likeButton.setText(context.getString(R.string.like));
                    likeCountValue--;
                    // Only an exact drop to zero hides the count, matching bindPost, which hides
                    // counts of zero or less.
                    if (likeCountValue == 0) {
                        likeCount.setVisibility(View.INVISIBLE);
                    }
                    likeCount.setText(context.getResources().getString(R.string.post_likes_count, likeCountValue));
                    post.setLiked(false);
                }

                sendLikeRequest(post);
            }

            // The checks are separate ifs rather than else-ifs, but each view has its own id, so
            // only one branch runs per tap.
            if (view.getId() == R.id.postReplyButton) {
                Log.d(tag, "Reply button was clicked");
                Intent intent = new Intent(App.getAppContext(), WallPostDetailActivity.class);

                // The extras carry a copy of the post's fields plus its adapter position as
                // post_position; focus_reply true marks the reply-button path.
                intent.putExtra("user_id", post.getUserId());
                intent.putExtra("profile_post_id", post.getProfilePostId());
                intent.putExtra("username", String.valueOf(post.getUsername()));
                intent.putExtra("message", String.valueOf(post.getMessage()));
                intent.putExtra("like_count", post.getLikes());
                intent.putExtra("post_date", post.getPostDate());
                intent.putExtra("post_user_avatar", post.getAvatar());
                intent.putExtra("post_liked", post.getLiked());
                intent.putExtra("focus_reply", true);
                intent.putExtra("post_position", getAdapterPosition());
                // Only the two wall screens can start it, with request code 5; from any other
                // context the tap starts nothing.
                if (context instanceof WallActivity) {
                    ((WallActivity) context).startActivityForResult(intent, 5);
                } else if (context instanceof OtherUsersWallActivity) {
                    ((OtherUsersWallActivity) context).startActivityForResult(intent, 5);
                }
            }

            if (view.getId() == R.id.postItemLinearLayout) {
                Log.d(tag, "LL was clicked");
                Intent intent = new Intent(context, WallPostDetailActivity.class);

                intent.putExtra("user_id", post.getUserId());
                intent.putExtra("profile_post_id", post.getProfilePostId());
                intent.putExtra("username", String.valueOf(post.getUsername()));
                intent.putExtra("message", String.valueOf(post.getMessage()));
                intent.putExtra("like_count", post.getLikes());
                intent.putExtra("post_date", post.getPostDate());
                intent.putExtra("post_user_avatar", post.getAvatar());
                intent.putExtra("post_liked", post.getLiked());
                intent.putExtra("focus_reply", false);
                intent.putExtra("post_position", getAdapterPosition());

                // The avatar and username are paired with transition names for a shared-element
                // animation into the detail screen.
                Pair<View, String> avatarPair = Pair.create((View) avatar, "wallProfileAvatar");
                Pair<View, String> usernamePair = Pair.create((View) username, "wallProfileUsername");

                // The cast follows isOwnWall, not the context's actual class, so an own-wall
                // adapter needs a WallActivity context and any other needs an
                // OtherUsersWallActivity, or a ClassCastException is thrown.
                if (isOwnWall) {
                    activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation((WallActivity) context, avatarPair, usernamePair);
                } else {
                    activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation((OtherUsersWallActivity) context, avatarPair, usernamePair);
                }

                // The animation bundle is passed only when starting from WallActivity;
                // OtherUsersWallActivity starts the detail screen without it.
                if (context instanceof WallActivity) {
                    ((WallActivity) context).startActivityForResult(intent, 5, activityOptions.toBundle());
                } else if (context instanceof OtherUsersWallActivity) {
                    ((OtherUsersWallActivity) context).startActivityForResult(intent, 5);
                }
            }

            if (view.getId() == R.id.postAvatarContainer || view.getId() == R.id.postUsernameContainer) {
                // The author's wall opens only if the author is neither the logged-in user nor the
                // owner of the wall on screen.
                if (userId != post.getUserId() && post.getUserId() != profileUserId) {
                    Intent intent = new Intent(App.getAppContext(), OtherUsersWallActivity.class);

                    intent.putExtra("user_id", post.getUserId());
                    intent.putExtra("avatar_url", post.getAvatar());
                    intent.putExtra("username", post.getUsername());

                    context.startActivity(intent);
                }
            }
        }
    }
}
