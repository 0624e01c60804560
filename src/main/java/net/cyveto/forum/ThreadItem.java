/*
 * Models one thread in a forum listing, filled by Gson from JSON keys or built directly with the
 * constructor. The getters expose the fields with two conversions: the last post date is returned
 * as text through DateFormatter, and a missing read date becomes zero.
 */
package net.cyveto.forum;

import com.google.gson.annotations.SerializedName;

import net.cyveto.utils.DateFormatter;

public class ThreadItem {

    @SerializedName(value = "thread_id")
    private int threadId;
    @SerializedName(value = "node_id")
    private int nodeId;
    @SerializedName(value = "reply_count")
    private int replyCount;
    @SerializedName(value = "view_count")
    private int viewCount;
    @SerializedName(value = "user_id")
    private int userId;
    @SerializedName(value = "title")
    private String title;
    @SerializedName(value = "username")
    private String username;
    @SerializedName(value = "avatar")
    private String avatar;
    /**
     * Holds the raw numeric timestamp, and only getLastPostDate turns it into text, so the field
     * itself stays unformatted.
     */
    @SerializedName(value = "last_post_date")
    public long lastPostDate;
    @SerializedName(value = "sticky")
    private int sticky;
    /**
     * Boxed so that an absent JSON key leaves it null. The constructor never sets it, and only
     * setThreadReadDate or Gson fills it.
     */
    @SerializedName(value = "thread_read_date")
    public Double threadReadDate;
    @SerializedName(value = "prefix")
    public String prefix;

    /**
     * The parameter list starts with nodeId and then threadId, unlike the field order.
     * lastPostDate is a boxed Long unboxed on assignment, so passing null throws
     * NullPointerException, and threadReadDate is left null.
     */
    public ThreadItem(int nodeId, int threadId, int replyCount, int viewCount, int userId, String title,
                      String username, String avatar, Long lastPostDate, int sticky, String prefix) {
        this.threadId = threadId;
        this.nodeId = nodeId;
        this.replyCount = replyCount;
        this.viewCount = viewCount;
        this.userId = userId;
        this.title = title;
        this.username = username;
        this.avatar = avatar;
        this.lastPostDate = lastPostDate;
        this.sticky = sticky;
        this.prefix = prefix;
    }

    public int getThreadId() {
        return threadId;
    }

    public void setThreadReadDate(Double threadReadDate) {
        this.threadReadDate = threadReadDate;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public int getViewCount() {
        return viewCount;
    }

    public int getUserId() {
        return userId;
    }

    public String getTitle() {
        return title;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getLastPostDate() {
        return DateFormatter.format(this.lastPostDate);
    }

    public int getSticky() {
        return sticky;
    }

    public Double getThreadReadDate() {
        // Null maps to 0.0 through Double.valueOf, so callers always get a number rather than
        // null.
        return (this.threadReadDate != null) ? this.threadReadDate : Double.valueOf("0");
    }

    public String getPrefix() {
        return prefix;
    }

}
