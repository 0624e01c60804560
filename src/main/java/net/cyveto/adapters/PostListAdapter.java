/*
 * Binds a thread's posts to a RecyclerView with two row kinds chosen per post: type 1 post rows
 * and type 2 ad rows. A post row shows the author, number, like count, an HTML message with
 * rounded quote blocks, and a nested strip of images through a fresh ImageAdapter. A reply tap
 * toggles the post into a selection that callers read back. A like tap updates the row at once and
 * then sends the request. Avatar or username taps open the author's wall. Posts, context and page
 * arrive through updateData, which must run before binding for post numbers to be right.
 */
package net.cyveto.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.QuoteSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import de.hdodenhof.circleimageview.CircleImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.cyveto.App;
import net.cyveto.activities.OtherUsersWallActivity;
import net.cyveto.antichat.R;
import net.cyveto.api.ForumApi;
import net.cyveto.postlist.ThreadPostsPresenter;
import net.cyveto.forum.Attachment;
import net.cyveto.forum.LikeResponse2;
import net.cyveto.forum.Post;
import net.cyveto.forum.PostImage;
import net.cyveto.links.RoundedQuoteSpan;
import net.cyveto.utils.HtmlImageGetter;
import net.cyveto.utils.Prefs;
import net.cyveto.utils.QuoteTagHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class PostListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String TAG = PostListAdapter.class.getSimpleName();

    /**
     * Each post's getViewType picks its row kind; the whole list is replaced by updateData.
     */
    private List<Post> posts = new ArrayList<>();
    /**
     * Posts marked with the reply button; membership uses Post.equals through contains and remove,
     * and the list survives updateData.
     */
    private List<Post> selectedPosts = new ArrayList<>();
    private Context context;
    /**
     * Points at the image adapter of the most recently bound row only; each bind replaces it.
     */
    private ImageAdapter adapter;
    private ForumApi api;
    /**
     * authToken and userId are read once here; onClick re-reads the token, but the visibility
     * checks during binding use these copies.
     */
    private String authToken;
    private int userId;
    private List<PostImage> imageItems;
    /**
     * Divisor for the post-number correction; a value of 0 or less turns that correction off.
     */
    private int postsPerPage;
    /**
     * Stays 0 until updateData sets it.
     */
    private int page;
    private int postNumber;
    private Activity activity;

    public PostListAdapter(List<Post> posts, Context context, int postsPerPage, Activity activity) {
        this.posts = posts;
        this.context = context;
        this.postsPerPage = postsPerPage;

        api = App.getApiService();
        authToken = Prefs.getString("auth_token", "");
        userId = Prefs.getInt("user_id", 0);
        imageItems = new ArrayList<>();
        this.activity = activity;

    }

    /**
     * Parses the post HTML with an image getter bound to the message view and a custom quote tag
     * handler, then swaps each resulting QuoteSpan for a RoundedQuoteSpan over the same range with
     * the same flags.
     */
    private SpannableString formatMessage(String originalMessage, PostViewHolder viewHolder, int authorUserId) {
        // Reset first because a recycled holder may still carry text and color from another post.
        viewHolder.message.setTextColor(context.getResources().getColor(R.color.black));
        viewHolder.message.setText("");
        SpannableStringBuilder messageBuilder = new SpannableStringBuilder(originalMessage);
        Spanned spanned = null;

        HtmlImageGetter imageGetter = new HtmlImageGetter(context, viewHolder.message);
        // Html.fromHtml with a mode flag exists from API 24; older devices use the overload
        // without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(messageBuilder.toString(), Html.FROM_HTML_MODE_LEGACY, imageGetter, new QuoteTagHandler(context));
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(messageBuilder.toString(), imageGetter, new QuoteTagHandler(context));
        }

        SpannableString spannableString = new SpannableString(spanned);
        QuoteSpan[] quotes = spannableString.getSpans(0, messageBuilder.length(), QuoteSpan.class);
        for (QuoteSpan quote : quotes) {
            int start = spannableString.getSpanStart(quote);
            int end = spannableString.getSpanEnd(quote);
            int flags = spannableString.getSpanFlags(quote);

            // The old span is removed before the new one is set, so the range gets one quote
            // style, not two.
            spannableString.removeSpan(quote);
            spannableString.setSpan(new RoundedQuoteSpan(
                            ContextCompat.getColor(context, R.color.quoteBackgroundColor),
                            0xFF1375CC,
                            8,
                            16
                    ),
                    start, end, flags);
        }

        return spannableString;
    }

    /**
     * Sends the like toggle for a post to the API; the row and the Post were already updated in
     * onClick, and the response only decides which toast appears.
     */
    private void likePost(Post currentPost) {
        int recipientUserId = currentPost.getUserId();
        int postId = currentPost.getPostId();
        api.postLike(userId, recipientUserId, authToken, postId).enqueue(new Callback<LikeResponse2>() {
            @Override
            public void onResponse(Call<LikeResponse2> call, Response<LikeResponse2> response) {
                if (response.isSuccessful()) {
                    LikeResponse2 resp = response.body();
                    assert resp != null;

                    // status 1 means the request went through; data.liked then tells whether the
                    // post ended up liked or unliked.
                    if (resp.status == 1) {
                        if (resp.data.liked) {
                            Toast.makeText(App.getAppContext(), R.string.post_liked, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(App.getAppContext(), R.string.post_unliked, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, R.string.error_liking_post_please_try_again_after_sometime, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A non-2xx reply is expected to carry JSON shaped like
                    // {"error":{"message":...}}; that message is shown, and a body that can't be
                    // read or parsed is only logged.
                    try {
                        String err = response.errorBody().string();
                        String message = new JSONObject(err).getJSONObject("error").getString("message");
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<LikeResponse2> call, Throwable t) {
                // Network failures are only logged; the like state set in onClick stays as it is.
                t.printStackTrace();
            }
        });
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    /**
     * Reads the stored ignored-user list from preferences on every call and scans it linearly; an
     * empty list means nobody is ignored.
     */
    private boolean isIgnored(int userIdToCheck) {
        boolean found = false;

        ArrayList<Integer> ignoredList = Prefs.getIntegerList(context.getString(R.string.IGNORED_LIST), context);

        for(int i = 0; i < ignoredList.size(); i++) {
            if(userIdToCheck == ignoredList.get(i)) {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * Holds one post row's views; its click handler looks up the post by adapter position and acts
     * on the tapped view's id.
     */
    private class PostViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RecyclerView imageRecyclerView;
        CircleImageView avatar;
        TextView username;
        TextView date;
        TextView number;
        TextView message;
        TextView likeCount;
        TextView likeButton;
        TextView replyButton;
        LinearLayout rootLayout;
        View separator;

        PostViewHolder(View view) {
            super(view);
            imageRecyclerView = (RecyclerView) view.findViewById(R.id.imageRecyclerView);
            avatar = (CircleImageView) view.findViewById(R.id.postListItemAvatarContainer);
            username = (TextView) view.findViewById(R.id.postListItemUsernameContainer);
            date = (TextView) view.findViewById(R.id.postListItemDateContainer);
            number = (TextView) view.findViewById(R.id.postListItemNumberContainer);
            message = (TextView) view.findViewById(R.id.postListItemMessageContainer);
            likeCount = (TextView) view.findViewById(R.id.postListItemLikeCountContainer);
            likeButton = (TextView) view.findViewById(R.id.postLikeButton);
            replyButton = (TextView) view.findViewById(R.id.postReplyButton);
            rootLayout = (LinearLayout) view.findViewById(R.id.postListItemRootLayout);
            separator = view.findViewById(R.id.postListListItemSeparator);
            replyButton.setOnClickListener(this);
            likeButton.setOnClickListener(this);
            avatar.setOnClickListener(this);
            username.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The post is looked up by its position at click time; a row being removed or not yet
            // laid out has none, and the tap is dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            Post currentPost = posts.get(getAdapterPosition());
            if (v.getId() == R.id.postReplyButton) {
                // Read again at click time, so a sign-out after construction turns off reply and
                // like even though the cached field may still hold a token.
                String authToken = Prefs.getString("auth_token", "");

                if (authToken.length() != 0) {
                    // Reply taps toggle selection; the background marks selected posts and is
                    // restored from selectedPosts on rebind.
                    if (selectedPosts.contains(currentPost)) {
                        rootLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
                        selectedPosts.remove(currentPost);
                    } else {
                        rootLayout.setBackgroundColor(context.getResources().getColor(R.color.white2));
                        selectedPosts.add(currentPost);
                    }
                }
            } else if (v.getId() == R.id.postLikeButton) {
                String authToken = Prefs.getString("auth_token", "");
                if (authToken.length() != 0) {
                    String likeCountStr = likeCount.getText().toString();
                    // The count is parsed back from the displayed text: its first space-separated
                    // token must be an integer, so a label starting with "3 " yields 3, and any
                    // other leading token throws NumberFormatException.
                    int likeCountValue = Integer.parseInt(likeCountStr.split(" ")[0]);

                    // The direction is read from the button text. Only the like label counts as
                    // not yet liked.
                    if (likeButton.getText().toString().equals(context.getString(R.string.like))) {
                        likeButton.setText(context.getString(R.string.unlike));
                        // Liking raises the count, for example from 3 to 4, and the count view is
                        // shown.
                        likeCountValue += 1;
                        currentPost.setLikeCount(likeCountValue);
                        likeCount.setText(context.getResources().getString(R.string.post_likes_count, likeCountValue));
                        likeCount.setVisibility(View.VISIBLE);
                        currentPost.setLiked(true);
                    } else {
                        likeButton.setText(context.getString(R.string.like));

                        likeCountValue -= 1;
                        currentPost.setLikeCount(likeCountValue);
                        // Unliking from 1 gives 0, which hides the count; the text is still
                        // updated so the row stays consistent when shown again.
                        if (likeCountValue == 0) {
                            //View.INVISIBLE: this view is invisible, but it still takes up space for layout purposes.
                            likeCount.setVisibility(View.INVISIBLE);
                        }

                        likeCount.setText(context.getResources().getString(R.string.post_likes_count, likeCountValue));
                        currentPost.setLiked(false);
                    }

                    currentPost.setLikeCount(likeCountValue);
                    // The request goes out after the local change, so the UI does not wait for the
                    // server.
                    likePost(currentPost);
                }
            } else if (v.getId() == R.id.postListItemMessageContainer) {
            }

            // Checked after the chain above, so avatar and username taps reach here; own posts
            // open no wall.
            if (v.getId() == R.id.postListItemAvatarContainer || v.getId() == R.id.postListItemUsernameContainer) {
                if (userId != currentPost.getUserId()) {
                    Intent intent = new Intent(App.getAppContext(), OtherUsersWallActivity.class);
                    intent.putExtra("user_id", currentPost.getUserId());
                    intent.putExtra("avatar_url", currentPost.getAvatarUrl());
                    intent.putExtra("username", currentPost.getUsername());
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * Ad row: an ad is requested only when the enable_admob string resource is exactly "true";
     * otherwise adView stays null and the row shows the layout as inflated.
     */
    private static class AdViewHolder extends RecyclerView.ViewHolder {
        AdView adView;

        AdViewHolder(Context context, View itemView) {
            super(itemView);
            if ("true".equals(context.getString(R.string.enable_admob))) {
                adView = (AdView) itemView.findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Fetched for every row, but only type 1 rows are filled below; type 2 rows keep what
        // their holder set up at creation.
        final Post post = posts.get(position);

        // Each row gets its own list, so the image adapters of other rows keep their items.
        imageItems = new ArrayList<>();

        if (holder.getItemViewType() == 1) {
            PostViewHolder viewHolder = (PostViewHolder) holder;

            if (position == 0) {
                viewHolder.separator.setBackgroundColor(context.getResources().getColor(R.color.listItemSeparatorWhite));
            } else {
                viewHolder.separator.setBackgroundColor(context.getResources().getColor(R.color.listItemSeparatorColor));
            }

            viewHolder.message.setMovementMethod(LinkMovementMethod.getInstance());

            if (postsPerPage > 0) {
                // Numbers continue across pages using the presenter's static page size, and one is
                // dropped for each full block of postsPerPage positions before this one. For
                // example, page 2, static size 20, postsPerPage 10, position 12: 20 + 13 - 1 = 32.
                postNumber = (((page - 1) * ThreadPostsPresenter.postsPerPage) + (position + 1)) - (position / postsPerPage);
            } else {
                // A zero divisor would throw ArithmeticException, so no correction is applied
                // here.
                postNumber = ((page - 1) * ThreadPostsPresenter.postsPerPage) + (position + 1);
            }

            // A fresh ImageAdapter over this bind's imageItems, so the nested strip never shares
            // items with another row.
            adapter = new ImageAdapter(imageItems, context);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false);

            viewHolder.imageRecyclerView.setLayoutManager(layoutManager);
            viewHolder.imageRecyclerView.setItemAnimator(new DefaultItemAnimator());
            viewHolder.imageRecyclerView.setAdapter(adapter);
            viewHolder.username.setText(post.getUsername());
            viewHolder.date.setText(post.getDate());
            viewHolder.number.setText(context.getString(R.string.post_list_number, postNumber));
            viewHolder.likeCount.setText(context.getString(R.string.post_likes_count, post.getLikeCount()));
            Glide.with(context)
                    .load(post.getAvatarUrl())
                    .placeholder(R.color.avatarHolderDefaultColor)
                    .dontAnimate()
                    .into(viewHolder.avatar);

            // Restores the selection background, since a recycled holder may carry another post's
            // color.
            if (selectedPosts.contains(post)) {
                viewHolder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.white2));
            } else {
                viewHolder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
            }

            // INVISIBLE keeps the count's space, so the row layout does not shift between zero and
            // nonzero counts.
            if (post.getLikeCount() == 0) {
                viewHolder.likeCount.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.likeCount.setVisibility(View.VISIBLE);
            }

            viewHolder.likeCount.setText(context.getString(R.string.post_likes_count, post.getLikeCount()));

            // Like and reply are hidden for the user's own posts, for ignored authors, and when
            // signed out, meaning userId is 0 or the token is empty.
            if (post.getUserId() == userId || isIgnored(post.getUserId()) || userId == 0 || authToken.length() == 0) {
                viewHolder.likeButton.setVisibility(View.INVISIBLE);
                viewHolder.replyButton.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.likeButton.setVisibility(View.VISIBLE);
                viewHolder.replyButton.setVisibility(View.VISIBLE);
            }

            // This label is what onClick reads to choose between like and unlike.
            if (post.isLiked()) {
                viewHolder.likeButton.setText(context.getString(R.string.unlike));
            } else {
                viewHolder.likeButton.setText(context.getString(R.string.like));
            }

            if (post.getAttachmentCount() > 0) {
                List<Attachment> attachments = post.getAttachments();

                for (int i = 0; i < attachments.size(); i++) {
                    Attachment attachment = attachments.get(i);
                    // Each PostImage keeps a link to its post, so a tap in ImageAdapter can pass
                    // the post's details.
                    PostImage postImage = new PostImage(post, attachment.getIndex(), attachments.get(i).getUrl(), attachment);
                    imageItems.add(postImage);
                    // Notified once per added item; the adapter was set on the strip above, so the
                    // strip redraws.
                    adapter.notifyDataSetChanged();
                }
            }

            String msg = post.getMessageHtml();

            // Formatting runs even for ignored authors, which also clears the message view before
            // the ignored label is set.
            SpannableString spanText = formatMessage(msg, viewHolder, post.getUserId());

            if (isIgnored(post.getUserId())) {
                viewHolder.message.setText(R.string.ignored_user);
            } else {
                viewHolder.message.setText(spanText);
            }
        }
    }

    /**
     * Swaps in new posts, context and page without notifying, so the caller must notify for rows
     * to redraw; the selection list is kept.
     */
    public void updateData(List<Post> postItems, Context context, int page) {
        this.posts = postItems;
        this.context = context;
        this.page = page;
    }

    @Override
    public int getItemViewType(int position) {
        // The post decides its row kind: 1 for a post row, 2 for an ad row.
        return posts.get(position).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Any type other than 1 or 2 leaves vh null.
        switch (viewType) {
            case 1:
                View view = inflater.inflate(R.layout.item_post_list, parent, false);
                vh = new PostViewHolder(view);
                break;
            case 2:
                view = inflater.inflate(R.layout.item_admob, parent, false);
                vh = new AdViewHolder(context, view);
                break;
        }

        return vh;
    }

    public List<Post> getSelectedPosts() {
        // Returns the live list, not a copy, so later taps change what the caller holds.
        return selectedPosts;
    }
}
