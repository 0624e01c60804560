/*
 * The screen contract that WallDetailPresenter drives: setters for post fields and like state,
 * comment list operations, and reads of the like info, button label and reply text.
 */
package net.cyveto.wall.detail;

import net.cyveto.forum.CommentItem;

public interface WallDetailView {
    void setUsername(String username);
    void setMessage(String message);
    void setLikeCount(int likeCount);
    void setPostDate(String postDate);
    void setAvatar(String url);
    void setLikeState(int currentUserId, boolean liked, int postUserId);
    /**
     * Receives an absolute item index.
     */
    void setCommentPosition(int position);
    void setLikeButtonText(String text);
    void setHeaderName(String username);

    void addComment(CommentItem commentItem);
    void clearComments();
    void notifyCommentsChanged();

    /**
     * toggleLike parses element 0 as the current like count.
     */
    String[] getLikeInfo();
    CharSequence getLikeButtonText();

    void showLiked();
    void showUnliked();

    String getCommentText();
    void clearInput();
}
