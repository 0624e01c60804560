/*
 * Callbacks the login presenter uses to change screens, report errors, control progress and start
 * intents.
 */
package net.cyveto.login2;

import android.content.Intent;

public interface LoginView {

    public void showScreen (String screen);

    public void showProgress(boolean show);

    public void startIntent(Intent intent);

    public void showLoginError();

    public void showNetworkError();

    public void clearSession();

    public void hideProgress();
}
