/*
 * Gson fills the serialized fields from a thread page and skips the transient ones, which stay
 * null, false and 0 until the presenter sets them. Gson uses the no-argument constructor, so both
 * lists start empty. A post whose JSON lacks like_users or attachments keeps an empty list, but a
 * JSON null there replaces the list with null.
 */
package net.cyveto.forum;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import net.cyveto.utils.DateFormatter;

/**
 * One post of a thread. message is the BBCode as sent; the list shows formattedMessage, set by the
 * presenter. The transient fields are the app's own: the presenter sets liked and the view type (1
 * for a post; an ad row is a Post with view type 2).
 */
public class Post {

    @SerializedName(value = "post_id")
    private int postId;
    @SerializedName(value = "user_id")
    private int userId;
    @SerializedName(value = "username")
    private String username;
    @SerializedName(value = "avatar")
    private String avatar;
    @SerializedName(value = "message")
    public String message;
    @SerializedName(value = "post_date")
    public long date;
    @SerializedName(value = "likes")
    private int likeCount;
    @SerializedName(value = "like_users")
    public List<Member> likes = new ArrayList<>();
    @SerializedName(value = "attachments")
    public List<Attachment> attachments = new ArrayList<>();
    /**
     * Because this field is transient, Gson neither reads nor writes it. It stays null until
     * setFormattedMessage runs, so getMessageHtml returns null before the presenter has formatted
     * the post.
     */
    private transient String formattedMessage;
    private transient boolean liked;
    /**
     * Starts at 0, which matches neither the post type 1 nor the ad type 2, until setViewType is
     * called.
     */
    private transient int viewType;

    public Post() {
    }

    /**
     * Used by the stand-in server.
     */
    public Post(int postId, int userId, String username, String avatar, String message, long date, int likeCount) {
        this.postId = postId;
        this.userId = userId;
        this.username = username;
        this.avatar = avatar;
        this.message = message;
        this.date = date;
        this.likeCount = likeCount;
    }

    public int getPostId() {
        return postId;
    }

    public int getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatarUrl() {
        return avatar;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Returns the formatted text, not message; the two differ once the presenter has turned the
     * BBCode into display text.
     */
    public String getMessageHtml() {
        return formattedMessage;
    }

    public void setFormattedMessage(String formattedMessage) {
        this.formattedMessage = formattedMessage;
    }

    public String getDate() {
        return DateFormatter.format(this.date);
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    /**
     * The null check covers an attachments list that Gson set to null from an explicit JSON null.
     * A missing key keeps the empty list and gives 0.
     */
    public int getAttachmentCount() {
        return (attachments != null) ? attachments.size() : 0;
    }

}
