/*
 * Message text access, reply-sent notice and a ContentResolver for the reply presenter.
 */
package net.cyveto.reply;

import android.content.ContentResolver;

public interface ReplyView {
    public void setMessageText(String text);
    public String getMessageText();
    public void onReplySent();
    public ContentResolver getContentResolver();
}
