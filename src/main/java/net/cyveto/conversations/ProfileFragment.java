/*
 * Shows the signed-in user's own wall through OtherUserWallPresenter, which is handed a bundle
 * holding that user's id, just as it would be for another user. onCreateView reads the id from
 * Prefs, builds the presenter and the views, then asks for the user details and the first page of
 * posts. The presenter calls back into the view methods: header values go to WallActivity, and
 * posts, the empty text and errors go to this fragment's own views. A successful post reloads page
 * 1 and swaps the scroll listener, and onDestroyView releases the presenter.
 */
package net.cyveto.conversations;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import net.cyveto.activities.WallActivity;
import net.cyveto.adapters.WallPostsAdapter;
import net.cyveto.antichat.R;
import net.cyveto.forum.LikeEvent;
import net.cyveto.forum.WallPost;
import net.cyveto.listeners.EndlessScrollListener;
import net.cyveto.userwall.OtherUserWallPresenter;
import net.cyveto.userwall.OtherUserWallView;
import net.cyveto.utils.Prefs;

/**
 * The signed-in user's own wall, with a box to post on it. The profile header belongs to
 * WallActivity, so the user details the presenter loads go to the activity. It must be hosted by
 * WallActivity, since the casts to it are unchecked.
 */
public class ProfileFragment extends Fragment implements OtherUserWallView, View.OnClickListener {
    private RecyclerView postList;
    private LinearLayoutManager layoutManager;
    private WallPostsAdapter adapter;
    private ArrayList<WallPost> posts = new ArrayList<>();
    private TextView emptyView;
    private EditText postInput;
    private TextView postButton;
    private OtherUserWallPresenter presenter;

    /**
     * Read from Prefs in onCreateView before initPresenter runs, and 0 when no user id is stored.
     */
    private int userId;

    /**
     * Needs userId to be set already, since the bundle it builds is the only way the presenter
     * learns whose wall this is.
     */
    private void initPresenter() {
        presenter = new OtherUserWallPresenter(this, getActivity());

        Bundle arguments = new Bundle();
        arguments.putInt("user_id", userId);
        presenter.readArguments(arguments);
    }

    private void setupScrollListener() {
        // The listener is replaced after every reload, so its page counting restarts.
        postList.setOnScrollListener(new EndlessScrollListener(layoutManager, getActivity(), false) {
            @Override
            public void onLoadMore(int page) {
                // Later pages pass false; only the reload after a new post passes true.
                presenter.loadPosts(page, false);
            }
        });
    }

    /**
     * The fragment may already be detached when a callback runs, so the activity is checked first.
     */
    private void hideProgress() {
        if (getActivity() != null)
            ((WallActivity) getActivity()).setProgressVisible(false);
    }

    /**
     * Exposes the same presenter instance, so callers act on the list this fragment shows.
     */
    public OtherUserWallPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void setAvatar(String avatar) {
        if (getActivity() != null)
            ((WallActivity) getActivity()).setAvatar(avatar);
    }

    @Override
    public void setUsername(String username) {
        if (getActivity() != null)
            ((WallActivity) getActivity()).setUsername(username);
    }

    @Override
    public void setFollowerCount(int followerCount) {
        if (getActivity() != null)
            ((WallActivity) getActivity()).setFollowerCount(followerCount);
    }

    /**
     * The presenter hands the following count here.
     */
    @Override
    public void setFollowingCount(int followingCount) {
        if (getActivity() != null)
            ((WallActivity) getActivity()).setFollowingCount(followingCount);
    }

    @Override
    public void showPosts(ArrayList<WallPost> posts) {
        // A detached fragment drops the result; otherwise the adapter gets the list and is told to
        // redraw everything.
        if (getActivity() == null) return;
        adapter.updatePosts(posts, getActivity());
        adapter.notifyDataSetChanged();
        hideProgress();
    }

    @Override
    public void showPostList() {
        // showPostList and showEmptyView swap the list and the empty text, so only one of them is
        // visible.
        postList.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyView() {
        emptyView.setText(R.string.no_wall_posts_found);
        postList.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showError() {
        // The error text reuses the empty view, and the list's visibility is left as it was.
        hideProgress();
        emptyView.setText(R.string.error_loading_posts_please_try_again_after_sometime);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPostCreated() {
        if (getActivity() == null) return;
        Toast.makeText(getActivity(), R.string.wall_post_created, Toast.LENGTH_SHORT).show();
        postInput.setText("");
        // Closes the soft keyboard that was opened for the input, using the input's window token.
        InputMethodManager iMM = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        iMM.hideSoftInputFromWindow(postInput.getWindowToken(), 0);

        // Restarts from page 1 so the new post shows up, then replaces the listener so its page
        // count matches.
        presenter.loadPosts(1, true);
        setupScrollListener();
    }

    /**
     * Applies a like change made on the detail screen to the row it came from.
     */
    @Override
    public void updateLikeState(LikeEvent likeEvent) {
        adapter.updateLikeState(likeEvent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.profilePostSend) {
            // The text is passed exactly as typed, even when empty; the presenter decides what to
            // do with it.
            presenter.createPost(String.valueOf(postInput.getText()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The host is set to this screen's state before anything loads: expanded app bar, first
        // nav item checked and the wall title.
        View v = inflater.inflate(R.layout.fragment_profile, container, false);
        ((WallActivity) getActivity()).setAppBarExpanded(true);
        ((WallActivity) getActivity()).setCheckedNavItem(0);
        ((WallActivity) getActivity()).setPageTitle(getString(R.string.wall));

        userId = Prefs.getInt("user_id", 0);
        initPresenter();

        postList = (RecyclerView) v.findViewById(R.id.profilePostsRecyclerView);
        emptyView = (TextView) v.findViewById(R.id.noProfilePostsFoundTextView);
        postInput = (EditText) v.findViewById(R.id.profilePostInput);
        postButton = (TextView) v.findViewById(R.id.profilePostSend);

        layoutManager = new LinearLayoutManager(getActivity());
        postList.setLayoutManager(layoutManager);
        // The adapter casts its context to WallActivity on the own wall, so it gets the activity.
        adapter = new WallPostsAdapter(posts, getActivity(), true, userId);
        postList.setAdapter(adapter);
        // The list passes none of its scrolls to an enclosing nested-scrolling parent.
        postList.setNestedScrollingEnabled(false);

        postButton.setOnClickListener(this);

        // Details fill the WallActivity header and page 1 fills the list; the scroll listener then
        // takes over from page 2.
        presenter.loadUserDetails(userId);
        presenter.loadPosts(1, false);
        setupScrollListener();
        return v;
    }

    @Override
    public void onDestroyView() {
        // Released before super so the presenter is gone before the fragment's views are.
        presenter.release();
        super.onDestroyView();
    }
}
