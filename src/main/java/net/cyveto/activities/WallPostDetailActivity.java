/*
 * Shows one wall post with its comments and a reply box. onCreate hands the intent extras to the
 * presenter, binds the views, asks the presenter to show the post and load comment page 1, and
 * attaches a scroll listener that requests later pages. The presenter drives the screen through
 * the WallDetailView methods: addComment fills the shared comments list, and notifyCommentsChanged
 * pushes it into the adapter and stops the loading indicators. Like and reply clicks go to the
 * presenter, which calls back showLiked, showUnliked or clearInput. Up returns the result as
 * extras when dataChanged is set.
 */
package net.cyveto.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import net.cyveto.App;
import net.cyveto.adapters.PostCommentListAdapter;
import net.cyveto.antichat.R;
import net.cyveto.api.ForumApi;
import net.cyveto.forum.CommentItem;
import net.cyveto.listeners.EndlessScrollListener;
import net.cyveto.utils.Prefs;
import net.cyveto.wall.detail.WallDetailPresenter;
import net.cyveto.wall.detail.WallDetailView;

public class WallPostDetailActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, WallDetailView
{
    private TextView usernameView;
    private TextView dateView;
    private TextView messageView;
    private TextView likeCountView;
    private TextView likeButton;
    private TextView replyButton;
    private CircleImageView avatarView;
    private RecyclerView commentsList;
    private EditText replyInput;

    private ForumApi apiService;
    private String authToken;
    private int userId;

    private int postId;
    private int position;
    /**
     * Holds the latest like state; returned as post_liked when the screen closes with a change.
     */
    private boolean liked;
    private boolean dataChanged = false;
    /**
     * Boxed so that a missing extra stays null; the comparison with Boolean.TRUE treats null as
     * false.
     */
    private Boolean focusReply;
    private Boolean postLiked;

    private final String logTag = WallPostDetailActivity.class.getSimpleName();
    private LinearLayoutManager layoutManager;
    private PostCommentListAdapter commentAdapter;
    /**
     * Shared with the adapter: addComment fills it and notifyCommentsChanged pushes it.
     */
    private ArrayList<CommentItem> comments = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;
    private CircularProgressView progressView;
    private WallDetailPresenter presenter;

    private void createPresenter()
    {
        this.presenter = new WallDetailPresenter(this, getBaseContext());
    }

    /**
     * Each call installs a fresh EndlessScrollListener in place of the previous one, and onRefresh
     * calls it again after reloading page 1. The page number from onLoadMore goes to the presenter
     * with false as the second argument.
     */
    private void setupScrollListener()
    {
        commentsList.setOnScrollListener(new EndlessScrollListener(layoutManager, this, false)
        {
            @Override
            public void onLoadMore(int page)
            {
                presenter.loadComments(page, false);
            }
        });
    }

    /**
     * The post's author cannot like it, so the button is hidden when the two ids match, and
     * INVISIBLE keeps its space. Otherwise the label shows the current state: for example,
     * postLiked true shows unlike.
     */
    @Override
    public void setLikeState(int currentUserId, boolean postLiked, int postUserId)
    {
        if (postUserId == currentUserId)
        {
            likeButton.setVisibility(View.INVISIBLE);
        } else
        {
            if (postLiked)
            {
                likeButton.setText(getString(R.string.unlike));
            } else
            {
                likeButton.setText(getString(R.string.like));
            }
            likeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only ever shows the indicator; notifyCommentsChanged is what hides it.
     */
    public void setProgressVisible(Boolean visible)
    {
        if (visible)
        {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setUsername(String username)
    {
        if (usernameView != null)
        {
            usernameView.setText(username);
        }
    }

    /**
     * Only appends to the list; the adapter is not told until notifyCommentsChanged, so a batch
     * can be added before a single refresh.
     */
    @Override
    public void addComment(CommentItem item)
    {
        comments.add(item);
    }

    /**
     * For example, 3 shows the post_likes_count text with 3 in it, while 0 hides the label but
     * keeps its space.
     */
    @Override
    public void setLikeCount(int likes)
    {
        if (likeCountView != null)
        {
            likeCountView.setText(getString(R.string.post_likes_count, likes));
        }

        if (likes == 0)
        {
            if (likeCountView != null) likeCountView.setVisibility(View.INVISIBLE);
        } else
        {
            if (likeCountView != null) likeCountView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setMessage(String message)
    {
        if (messageView != null)
        {
            messageView.setText(message);
        }
    }

    @Override
    public void setCommentPosition(int position)
    {
        commentsList.scrollToPosition(position);
    }

    @Override
    public void setPostDate(String date)
    {
        if (dateView != null)
        {
            dateView.setText(date);
        }
    }

    @Override
    public void setLikeButtonText(String text)
    {
        likeButton.setText(text);
    }

    @Override
    public void setAvatar(String avatar)
    {
        Glide
                .with(this)
                .load(avatar)
                .placeholder(R.color.avatarHolderDefaultColor)
                .dontAnimate()
                .into(avatarView);
    }

    @Override
    public void setHeaderName(String username)
    {
        getSupportActionBar().setTitle(username);
    }

    /**
     * Empties the shared list before a reload from page 1.
     */
    @Override
    public void clearComments()
    {
        comments.clear();
        commentAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyCommentsChanged()
    {
        commentAdapter.updateData(comments, this);
        commentAdapter.notifyDataSetChanged();
        progressView.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
    }

    /**
     * Splits the displayed like-count label on spaces, so the number's place in the array depends
     * on the post_likes_count format.
     */
    @Override
    public String[] getLikeInfo()
    {
        return likeCountView.getText().toString().split(" ");
    }

    @Override
    public CharSequence getLikeButtonText()
    {
        return likeButton.getText().toString();
    }

    /**
     * Sets liked so that the Up handler can report the new state.
     */
    @Override
    public void showLiked()
    {
        likeButton.setText(getString(R.string.unlike));
        Toast.makeText(App.getAppContext(), R.string.post_liked, Toast.LENGTH_SHORT).show();

        liked = true;
        dataChanged = true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.postDetailLikeButton:
                presenter.toggleLike();
                break;
            case R.id.postDetailReplyButton:
                presenter.submitReply();
                break;
        }
    }

    /**
     * The toolbar, presenter and arguments come first. showPost and loadComments run only after
     * the view lookups, because the presenter's callbacks write into those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wall_post_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        createPresenter();

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            presenter.readArguments(extras);
            postId = extras.getInt("profile_post_id");
            position = extras.getInt("post_position");

            if (extras.containsKey("focus_reply"))
            {
                focusReply = extras.getBoolean("focus_reply");
            }

            if (extras.containsKey("post_liked"))
            {
                postLiked = extras.getBoolean("post_liked");
            }
        } else
        {
            // Without extras the screen still builds and only shows an error toast.
            Toast.makeText(this, R.string.an_error_occurred_please_try_again_after_some_time,
                    Toast.LENGTH_SHORT).show();
        }

        replyInput = findViewById(R.id.wallPostDetailReply);

        // Focuses the reply box and asks for the keyboard only when focus_reply was true.
        // SHOW_IMPLICIT is a hint that the system may ignore.
        if (Boolean.TRUE.equals(focusReply))
        {
            replyInput.requestFocus();

            InputMethodManager imm = (InputMethodManager) getSystemService(Context
                    .INPUT_METHOD_SERVICE);
            imm.showSoftInput(replyInput, InputMethodManager.SHOW_IMPLICIT);
        } else
        {
            replyInput.clearFocus();
        }

        apiService = App.getApiService();

        usernameView = findViewById(R.id.postDetailUsernameContainer);
        dateView = findViewById(R.id.postDetailDateContainer);
        messageView = findViewById(R.id.postDetailMessageContainer);
        likeCountView = findViewById(R.id.postDetailLikeCountContainer);
        likeButton = findViewById(R.id.postDetailLikeButton);
        replyButton = findViewById(R.id.postDetailReplyButton);
        avatarView = findViewById(R.id.postDetailAvatarContainer);
        commentsList = findViewById(R.id.postCommentsList);
        refreshLayout = findViewById(R.id.commentsSwipeRefreshLayout);
        progressView = findViewById(R.id.progressView);
        refreshLayout.setRefreshing(true);

        presenter.showPost();

        authToken = Prefs.getString("auth_token", "");
        userId = Prefs.getInt("user_id", 0);

        layoutManager = new LinearLayoutManager(this);
        commentsList.setLayoutManager(layoutManager);

        // The adapter wraps the same comments list that addComment fills.
        commentAdapter = new PostCommentListAdapter(comments, this);
        commentsList.setAdapter(commentAdapter);
        refreshLayout.setRefreshing(true);
        presenter.loadComments(1, false);
        setupScrollListener();
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        refreshLayout.setOnRefreshListener(this);

        likeButton.setOnClickListener(this);
        replyButton.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled;
        switch (item.getItemId())
        {
            case android.R.id.home:

                // Only a changed post returns RESULT_OK with its id, position and liked state;
                // otherwise RESULT_CANCELED lets the caller skip any update.
                if (dataChanged)
                {
                    Intent data = new Intent();
                    data.putExtra("profile_post_id", postId);
                    data.putExtra("post_position", position);
                    data.putExtra("post_liked", liked);

                    setResult(RESULT_OK, data);
                } else
                {
                    setResult(RESULT_CANCELED);
                }

                finish();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void showUnliked()
    {
        likeButton.setText(getString(R.string.like));
        Toast.makeText(App.getAppContext(), R.string.post_unliked, Toast.LENGTH_SHORT).show();

        liked = false;
        dataChanged = true;
    }

    /**
     * Waits 2500 ms on a handler before reloading page 1 with true and reinstalling the scroll
     * listener. The spinner is stopped here and again by notifyCommentsChanged.
     */
    @Override
    public void onRefresh()
    {
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                presenter.loadComments(1, true);
                setupScrollListener();
                refreshLayout.setRefreshing(false);
            }
        }, 2500);
    }

    /**
     * Returns the reply box text exactly as typed, without trimming.
     */
    @Override
    public String getCommentText()
    {
        return String.valueOf(replyInput.getText());
    }

    /**
     * Called once a comment has posted: confirms it, empties the box, hides the keyboard using the
     * box's window token, and turns the refresh spinner on.
     */
    @Override
    public void clearInput()
    {
        Toast.makeText(this, R.string.comment_successfully_posted, Toast.LENGTH_SHORT).show();

        replyInput.setText("");

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(replyInput.getWindowToken(), 0);

        refreshLayout.setRefreshing(true);
    }
}
