/*
 * Gson model for the user reply: a numeric status and data with the profile's following and
 * follower counts, avatar and username.
 */
package net.cyveto.forum;

import com.google.gson.annotations.SerializedName;

public class UserProfileResponse {

    @SerializedName(value = "status")
    public int status;
    @SerializedName(value = "data")
    public UserProfileData data;

    public class UserProfileData {
        @SerializedName(value = "following_count")
        public int followingCount;
        @SerializedName(value = "followers_count")
        public int followersCount;
        @SerializedName(value = "avatar")
        public String avatar;
        @SerializedName(value = "username")
        public String username;
    }

}
