/*
 * Holds one conversation row, filled either by Gson from the keys below or by code through the
 * constructor. The getters hand the fields out unchanged, except the date, which is passed through
 * DateFormatter on each read.
 */
package net.cyveto.forum;

import com.google.gson.annotations.SerializedName;

import net.cyveto.utils.DateFormatter;

/**
 * One row of the conversation list. The keys are those ConversationsFragment reads from
 * conversation-list.
 */
public class MessageItem {

    @SerializedName(value = "avatar")
    private String avatar;
    @SerializedName(value = "conversation_id")
    private int conversationId;
    @SerializedName(value = "reply_count")
    private int replyCount;
    /**
     * The last_message_date key lands in startDate, so the shown date is that of the latest
     * message, not of when the conversation began.
     */
    @SerializedName(value = "last_message_date")
    private long startDate;
    @SerializedName(value = "title")
    private String title;
    @SerializedName(value = "user_id")
    private int userId;
    @SerializedName(value = "username")
    private String username;

    public MessageItem(String avatar, int conversationId, int replyCount, long startDate, String title,
                       int userId, String username) {
        this.avatar = avatar;
        this.conversationId = conversationId;
        this.replyCount = replyCount;
        this.startDate = startDate;
        this.title = title;
        this.userId = userId;
        this.username = username;
    }

    public String getAvatarUrl() {
        return avatar;
    }

    public int getConversationId() {
        return conversationId;
    }

    public int getReplyCount() {
        return replyCount;
    }

    /**
     * Formats the stored long on every call rather than keeping a string; the unit it expects and
     * the text it gives are up to DateFormatter.
     */
    public String getDate() {
        return DateFormatter.format(this.startDate);
    }

    public String getTitle() {
        return title;
    }

    public int getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

}
