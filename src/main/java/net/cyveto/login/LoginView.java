package net.cyveto.login;

import org.json.JSONObject;

/**
 * Callbacks LoginPresenter uses to read the form and answer the login screen.
 */
public interface LoginView {
    String getUsername();

    String getPassword();

    /**
     * Receives the error object of a refused login that carries a link.
     */
    void showLoginResult(JSONObject error);

    void showUsernameError();

    void showPasswordError();

    void enableLoginButton();

    void submitIfValid();

    void openWall();
}
