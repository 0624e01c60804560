/*
 * Gson fills these public fields from the login reply through the SerializedName keys: status and
 * data sit at the top, and the account fields nest inside data. Some Java names differ from their
 * keys, e.g. token lands in authToken and ignored_users in ignoredList.
 */
package net.cyveto.forum;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply to login: the account, the token every later call sends, the profile counts and the ids
 * of the users this account ignores.
 */
public class LoginResponse {

    @SerializedName(value = "status")
    public int status;
    @SerializedName(value = "data")
    public LoginData data;

    /**
     * Returns the parsed data object as is, so it is null when the reply had no data key.
     */
    public LoginData getData() {
        return data;
    }

    public class LoginData {
        @SerializedName(value = "user_id")
        public int userId;
        @SerializedName(value = "username")
        public String username;
        @SerializedName(value = "email")
        public String email;
        @SerializedName(value = "token")
        public String authToken;
        @SerializedName(value = "avatar")
        public String avatar;
        @SerializedName(value = "followers_count")
        public int followerCount;
        @SerializedName(value = "following_count")
        public int followingCount;
        @SerializedName(value = "message_count")
        public int messageCount;
        @SerializedName(value = "like_count")
        public int likeCount;
        @SerializedName(value = "ignored_users")
        public List<Integer> ignoredList;
    }

}
