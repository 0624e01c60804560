package net.cyveto.forum;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import net.cyveto.utils.DateFormatter;

/**
 * One comment on a wall post. date and liked are the app's own (transient): its constructor fills
 * them, and a comment read by Gson shows its comment_date instead.
 */
public class CommentItem {

    @SerializedName(value = "profile_post_comment_id")
    private int commentId;
    @SerializedName(value = "profile_post_id")
    private int profilePostId;
    @SerializedName(value = "user_id")
    private int userId;
    @SerializedName(value = "username")
    private String username;
    @SerializedName(value = "message")
    private String message;
    @SerializedName(value = "avatar")
    private String avatar;
    @SerializedName(value = "comment_date")
    private long commentDate;
    @SerializedName(value = "likes")
    public int likes;
    @SerializedName(value = "like_users")
    public List<Member> likeUsers = new ArrayList<>();
    private transient String date;
    private transient Boolean liked;

    public CommentItem(int commentId, int profilePostId, int userId, String username, String date,
                       String message, String avatar, int likes, Boolean liked) {
        this.commentId = commentId;
        this.profilePostId = profilePostId;
        this.userId = userId;
        this.username = username;
        this.date = date;
        this.message = message;
        this.avatar = avatar;
        this.likes = likes;
        this.liked = liked;
    }

    /**
     * Used by the stand-in server, which sends the date as seconds since the epoch.
     */
    public CommentItem(int commentId, int profilePostId, int userId, String username, long commentDate,
                       String message, String avatar, int likes) {
        this(commentId, profilePostId, userId, username, null, message, avatar, likes, null);
        this.commentDate = commentDate;
    }

    public int getCommentId() {
        return commentId;
    }

    /**
     * The wall post this comment belongs to; the same as getProfilePostId.
     */
    public int getPostId() {
        return profilePostId;
    }

    public int getProfilePostId() {
        return profilePostId;
    }

    public int getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getDate() {
        return (this.date != null) ? this.date : DateFormatter.format(this.commentDate);
    }

    public String getMessage() {
        return message;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAvatarUrl() {
        return avatar;
    }

    public int getLikeCount() {
        return likes;
    }

    public boolean isLiked() {
        return liked != null && liked;
    }

}
