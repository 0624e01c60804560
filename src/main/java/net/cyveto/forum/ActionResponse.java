package net.cyveto.forum;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to calls that only act (thread-reply, wall-create-post, add-android-device); status 1 means
 * done.
 */
public class ActionResponse {

    @SerializedName(value = "status")
    public int status;

}
