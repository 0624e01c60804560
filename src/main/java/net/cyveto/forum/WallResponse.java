/*
 * Gson model for the wall reply, whose data array is read straight into a list of WallPost
 * entries.
 */
package net.cyveto.forum;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class WallResponse {

    @SerializedName(value = "status")
    public int status;
    @SerializedName(value = "data")
    public List<WallPost> posts = new ArrayList<>();

}
