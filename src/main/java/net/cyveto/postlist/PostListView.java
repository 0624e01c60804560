/*
 * Declares the screen-side operations the thread presenter drives: adding posts and ad slots,
 * reporting list position and ad settings, formatting bodies, and showing progress, paging, quote
 * and reply-box state.
 */
package net.cyveto.postlist;

import net.cyveto.forum.Post;

public interface PostListView {
    String formatPostBody(String body);

    void addAdvertisement(Post ad);

    void setRemainingPosts(int remainingPosts);

    void setQuoteText(String quoteText);

    void addPost(Post post);

    int indexOfPost(Post post);

    void scrollToPosition(int position);

    void setCurrentPage(int currentPage);

    void setTotalPages(int totalPages);

    void showNoPosts();

    void showProgress();

    String getAdEnabledFlag();

    String getAdIntervalText();

    int getPostOffset();

    void notifyPostAdded();

    void refreshList();

    void clearReplyBox();

    void showEmptyReplyError();

    void hideProgress();
}
