package net.cyveto.forum;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply to thread-view and thread-unread: one page of posts with the paging numbers.
 */
public class ThreadResponse {

    @SerializedName(value = "status")
    public int status;
    @SerializedName(value = "data")
    public ThreadPayload payload;

    /**
     * quoteData is false when there is no quote, else an object that reads as a QuoteResponse.
     */
    public class ThreadPayload {
        @SerializedName(value = "thread")
        public ThreadItem thread;
        @SerializedName(value = "posts")
        public List<Post> posts;
        @SerializedName(value = "total_posts")
        public int totalPosts;
        @SerializedName(value = "total_pages")
        public int totalPages;
        @SerializedName(value = "current_page")
        public int currentPage;
        @SerializedName(value = "unread_count")
        public int unreadCount;
        @SerializedName(value = "quote")
        public Object quoteData;
    }

}
