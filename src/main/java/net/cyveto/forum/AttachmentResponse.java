package net.cyveto.forum;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to attachment-upload: the new attachment's id and the address it is viewed at.
 */
public class AttachmentResponse {

    @SerializedName(value = "status")
    public int status;
    @SerializedName(value = "data")
    public Data data;

    public class Data {
        @SerializedName(value = "attachment_id")
        public int attachmentId;
        @SerializedName(value = "url")
        public String url;
    }

}
