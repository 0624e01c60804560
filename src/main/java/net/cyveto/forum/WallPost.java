/*
 * Models one profile wall post, built by Gson from the wall reply or through the constructor. Like
 * state is mutable: setLikes and setLiked let callers update the count and the liked flag locally,
 * while the other private fields have no setters. The post date is stored as a number and
 * formatted only by getPostDate.
 */
package net.cyveto.forum;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import net.cyveto.utils.DateFormatter;

public class WallPost {

    @SerializedName(value = "profile_post_id")
    private int profilePostId;
    @SerializedName(value = "profile_user_id")
    private int profileUserId;
    @SerializedName(value = "user_id")
    private int userId;
    @SerializedName(value = "likes")
    private int likes;
    @SerializedName(value = "comment_count")
    private int commentCount;
    @SerializedName(value = "username")
    private String username;
    @SerializedName(value = "message")
    private String message;
    @SerializedName(value = "avatar")
    private String avatar;
    @SerializedName(value = "post_date")
    public long postDate;
    @SerializedName(value = "is_moderated")
    public boolean moderated;
    @SerializedName(value = "is_deleted")
    public boolean deleted;
    /**
     * The empty-list default applies when the constructor runs; the constructor takes no like
     * users, so a post built that way starts with none.
     */
    @SerializedName(value = "like_users")
    public List<Member> likeUsers = new ArrayList<>();
    /**
     * Carries no SerializedName annotation, unlike the other fields. Being a Boolean, it can be
     * null, and getLiked returns it unchanged, so unboxing it without a null check can throw.
     */
    private Boolean liked;


    /**
     * Sets every field except moderated, deleted and likeUsers, which keep false, false and an
     * empty list.
     */
    public WallPost(int profilePostId, int profileUserId, int userId, int likes, int commentCount,
                    String username, String message, String avatar, long postDate, Boolean liked) {
        this.profilePostId = profilePostId;
        this.profileUserId = profileUserId;
        this.userId = userId;
        this.likes = likes;
        this.commentCount = commentCount;
        this.username = username;
        this.message = message;
        this.avatar = avatar;
        this.postDate = postDate;
        this.liked = liked;
    }

    public int getProfilePostId() {
        return profilePostId;
    }

    /**
     * Only the like count and the liked flag have setters. Nothing here keeps the two consistent,
     * so a caller changing one usually has to change the other too.
     */
    public void setLikes(int likes) {
        this.likes = likes;
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
    }

    public int getProfileUserId() {
        return profileUserId;
    }

    public int getUserId() {
        return userId;
    }

    public int getLikes() {
        return likes;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getUsername() {
        return username;
    }

    public String getMessage() {
        return message;
    }

    public String getPostDate() {
        return DateFormatter.format(this.postDate);
    }

    public String getAvatar() {
        return avatar;
    }

    public Boolean getLiked() {
        return liked;
    }
}
