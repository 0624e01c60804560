/*
 * Operations that MediaViewPresenter calls to show a post's author, date, like count and like
 * state, and to get the server base URL used to build attachment links.
 */
package net.cyveto.mediaview;

/**
 * Contract for delegating view classes
 * */
public interface MediaViewView {
    void setUsername(String username);
    void setLikeCount(int likeCount);
    void setDate(String date);
    String getBaseUrl();
    void hideLikeCount();
    void showLikeCount();
    void showLiked();
    void showUnliked();
}
