package net.cyveto.forum;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to conversation-reply: the server's copy of the message just sent.
 */
public class ConversationReplyResponse {

    @SerializedName(value = "status")
    public int status;
    @SerializedName(value = "message")
    public ChatMessage message;

}
