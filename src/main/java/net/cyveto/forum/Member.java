package net.cyveto.forum;

import com.google.gson.annotations.SerializedName;

/**
 * A user in a likers list; only the id is read, to tell whether the visitor is among them.
 */
public class Member {

    @SerializedName(value = "user_id")
    public int userId;

}
