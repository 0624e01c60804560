/*
 * Gson model holding only the numeric status field of a reply, as returned by register.
 */
package net.cyveto.forum;

import com.google.gson.annotations.SerializedName;

public class StatusResponse {

    @SerializedName(value = "status")
    public int status;

}
