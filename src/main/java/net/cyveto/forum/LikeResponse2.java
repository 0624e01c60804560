package net.cyveto.forum;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to post-like: whether the post is liked after the toggle.
 */
public class LikeResponse2 {

    @SerializedName(value = "status")
    public int status;
    @SerializedName(value = "data")
    public Data data;

    public class Data {
        @SerializedName(value = "liked")
        public boolean liked;
    }

}
