package net.cyveto.forum;

import com.google.gson.annotations.SerializedName;

/**
 * One file attached to a post. The index is the attachment id that attachment-view takes.
 */
public class Attachment {

    @SerializedName(value = "attachment_id")
    private int index;
    @SerializedName(value = "url")
    private String url;

    public Attachment(int index, String url) {
        this.index = index;
        this.url = url;
    }

    public int getIndex() {
        return index;
    }

    public String getUrl() {
        return url;
    }

}
