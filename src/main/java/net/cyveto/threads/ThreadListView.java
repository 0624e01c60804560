package net.cyveto.threads;

import net.cyveto.forum.ForumNode;
import net.cyveto.forum.ThreadItem;

/**
 * List hooks ThreadListPresenter uses to fill the thread list of a forum.
 */
public interface ThreadListView {
    void clearThreads();

    void showLoading();

    void hideLoading();

    void addThread(ThreadItem thread);

    void addNode(ForumNode node);

    void replaceThreads();

    void refreshList();

    void notifyDataChanged();

    void showPostButton();

    void hidePostButton();

    int getVisitorId();

    String getAuthToken();

    void setThread(ThreadItem thread);
}
