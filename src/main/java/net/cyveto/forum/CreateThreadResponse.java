/*
 * Holds the result of creating a thread: a status and a data block whose keys are the ones a
 * thread row uses, so the caller can build the new row from it.
 */
package net.cyveto.forum;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to thread-create: the new thread, with the same keys as a thread row.
 */
public class CreateThreadResponse {

    @SerializedName(value = "status")
    public int status;
    @SerializedName(value = "data")
    public Data data;

    public class Data {
        /**
         * The forum the thread was created in, alongside the thread's own id.
         */
        @SerializedName(value = "node_id")
        public int nodeId;
        @SerializedName(value = "thread_id")
        public int threadId;
        @SerializedName(value = "reply_count")
        public int replyCount;
        @SerializedName(value = "view_count")
        public int viewCount;
        @SerializedName(value = "user_id")
        public int userId;
        @SerializedName(value = "title")
        public String title;
        @SerializedName(value = "username")
        public String username;
        @SerializedName(value = "avatar")
        public String avatar;
        /**
         * Kept as the raw long from the server; formatting happens wherever the row is built.
         */
        @SerializedName(value = "post_date")
        public long postDate;
        /**
         * An int, not a boolean, exactly as the server sends it.
         */
        @SerializedName(value = "sticky")
        public int sticky;
    }

}
