/*
 * Callbacks OtherUserWallPresenter uses to fill in the target user's profile, show the post list
 * or its empty and error states, react to a new post, and apply like changes made elsewhere.
 */
package net.cyveto.userwall;

import java.util.ArrayList;

import net.cyveto.forum.LikeEvent;
import net.cyveto.forum.WallPost;

/**
 * Contract for delegating class
 * */
public interface OtherUserWallView {
    void setAvatar(String avatar);
    void setUsername(String username);
    void setFollowerCount(int followerCount);
    void setFollowingCount(int followingCount);
    void showPosts(ArrayList<WallPost> posts);
    void showPostList();
    void showEmptyView();
    void showError();
    void onPostCreated();
    void updateLikeState(LikeEvent likeEvent);
}
