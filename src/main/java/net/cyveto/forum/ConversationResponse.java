package net.cyveto.forum;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply to conversation-view: one page of messages, newest first.
 */
public class ConversationResponse {

    @SerializedName(value = "status")
    public int status;
    @SerializedName(value = "data")
    public Data data;

    public class Data {
        @SerializedName(value = "messages")
        public List<ChatMessage> messages;
    }

}
