/*
 * Screen callbacks that CreateConversationPresenter uses to clear its form, read the base URL and
 * return the result Intent.
 */
package net.cyveto.conversation;

import android.content.Intent;

public interface CreateConversationView {
    void returnResult(Intent intent);
    void clearRecipients();
    void clearTitle();
    void clearForm();
    String getBaseUrl();
}
