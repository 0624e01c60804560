package net.cyveto.forum;

import com.google.gson.annotations.SerializedName;

/**
 * The quote data of a thread page when it is an object rather than false.
 */
public class QuoteResponse {

    @SerializedName(value = "text")
    public String text;

}
