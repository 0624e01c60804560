package net.cyveto.forum;

import com.google.gson.annotations.SerializedName;

import net.cyveto.utils.DateFormatter;

/**
 * One message of a conversation. The body is kept as it arrives until setBody replaces it with
 * the formatted text, which getMessage then hands out.
 */
public class ChatMessage {

    @SerializedName(value = "user_id")
    private int userId;
    @SerializedName(value = "username")
    private String username;
    @SerializedName(value = "avatar")
    private String avatar;
    @SerializedName(value = "message")
    private String body;
    @SerializedName(value = "message_date")
    private long messageDate;

    public ChatMessage(int userId, String username, String avatar, String body, long messageDate) {
        this.userId = userId;
        this.username = username;
        this.avatar = avatar;
        this.body = body;
        this.messageDate = messageDate;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * The same text as getBody, for display.
     */
    public String getMessage() {
        return body;
    }

    public String getTime() {
        return DateFormatter.format(this.messageDate);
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

}
