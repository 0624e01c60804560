/*
 * Gson model for the forum-view reply: a numeric status plus data holding child forum nodes, a
 * page of ThreadItem entries and the total thread count.
 */
package net.cyveto.forum;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ForumViewResponse {

    @SerializedName(value = "status")
    public int status;
    @SerializedName(value = "data")
    public ForumViewData data;

    public class ForumViewData {
        @SerializedName(value = "children")
        public List<ForumNode> children;
        @SerializedName(value = "threads")
        public List<ThreadItem> threads;
        @SerializedName(value = "total_threads")
        public int totalThreads;
    }

}
