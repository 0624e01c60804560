/*
 * Screen operations that CreateThreadPresenter needs: reading and setting the thread fields,
 * showing, clearing and reading per-field errors, toggling loading and returning the result
 * Intent.
 */
package net.cyveto.thread;

import android.content.Intent;

public interface CreateThreadView {
    void setBody(String body);

    void returnResult(Intent intent);

    String getThreadTitle();
    String getBody();

    void showTitleError();
    void showBodyError();

    /**
     * These error getters must return null once the matching clear method has run, because
     * submitThread sends only when all three are null.
     */
    CharSequence getTitleError();
    CharSequence getBodyError();

    void showLoading();
    void hideLoading();

    String getPrefix();
    void showPrefixError();
    CharSequence getPrefixError();

    void clearTitleError();
    void clearBodyError();
    void clearPrefixError();
}
