package net.cyveto.forum;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Shared reply of the wall post calls: wall-like-post fills liked, wall-view-post one page of
 * comments (and whether the visitor likes the post), wall-reply-post the new comment.
 */
public class LikeResponse {

    @SerializedName(value = "status")
    public int status;
    @SerializedName(value = "data")
    public Data data;

    public class Data {
        @SerializedName(value = "liked")
        public boolean liked;
        @SerializedName(value = "comments")
        public List<CommentItem> comments;
    }

}
