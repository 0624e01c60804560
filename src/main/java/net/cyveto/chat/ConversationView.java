/*
 * Callbacks that ConversationPresenter uses to set the title, format message bodies, add messages
 * and replies, and toggle loading.
 */
package net.cyveto.chat;

import net.cyveto.forum.ChatMessage;

public interface ConversationView {
    void setTitle(String title);
    String formatText(String body);
    void addMessage(ChatMessage message);
    void addReply(ChatMessage message);
    void showLoading();
    void hideLoading();
}
