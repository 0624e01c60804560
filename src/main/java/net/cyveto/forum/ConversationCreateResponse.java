/*
 * Holds the result of creating a conversation: a status and a data block with the fields the
 * conversation list needs.
 */
package net.cyveto.forum;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to conversation-create: the new conversation as the list shows it.
 */
public class ConversationCreateResponse {

    @SerializedName(value = "status")
    public int status;
    @SerializedName(value = "data")
    public Data data;

    /**
     * Inner (non-static) class, so Gson fills it as part of the enclosing response.
     */
    public class Data {
        @SerializedName(value = "conversation_id")
        public int conversationId;
        @SerializedName(value = "reply_count")
        public int replyCount;
        /**
         * The start date arrives as a raw long and is not formatted here.
         */
        @SerializedName(value = "start_date")
        public long startDate;
        @SerializedName(value = "title")
        public String title;
        @SerializedName(value = "user_id")
        public int userId;
        @SerializedName(value = "username")
        public String username;
    }

}
