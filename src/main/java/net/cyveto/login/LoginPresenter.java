/*
 * Checks the credentials typed into a LoginView and sends them to the forum API. On a success
 * status it stores the returned profile, the auth token and the typed password in Prefs, then
 * opens the wall. validateInput must run before login, because it copies the username and password
 * into the fields that login sends. When the login does not succeed, the handled outcomes
 * re-enable the view's login button and show either the server's error or a generic failure toast.
 */
package net.cyveto.login;

import android.content.Context;
import android.widget.Toast;

import net.cyveto.App;
import net.cyveto.antichat.R;
import net.cyveto.api.ForumApi;
import net.cyveto.forum.LoginResponse;
import net.cyveto.utils.Prefs;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Presenter for handling Login
 * */
public class LoginPresenter {
    private final LoginView view;
    private final Context context;
    private ForumApi api;

    private String username;
    private String password;

    public LoginPresenter(LoginView view, Context context) {
        this.view = view;
        this.context = context;
        api = App.getApiService();
    }

    /**
     * Reads both fields from the view and flags each empty one, but it still calls submitIfValid
     * whatever the result, so the view decides whether to go on to login. The stored values are
     * what login later sends.
     */
    public void validateInput() {
        username = view.getUsername();
        password = view.getPassword();

        if (username.length() == 0) {
            view.showUsernameError();
        }
        if (password.length() == 0) {
            view.showPasswordError();
        }
        view.submitIfValid();
    }

    public void login()
    {
        // The call runs asynchronously, and its callback runs after this method returns. The
        // values sent are whatever validateInput last stored; if it never ran, both are null.
        api.login(username, password).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if(response.isSuccessful()) {
                    LoginResponse loginResponse = response.body();
                    assert loginResponse != null;
                    // Only status 1 counts as a successful login. Any other status in a 2xx body
                    // just re-enables the button and shows no message.
                    if(loginResponse.status == 1) {
                        LoginResponse.LoginData data = loginResponse.data;
                        Toast.makeText(context, R.string.user_successfully_logged_in, Toast.LENGTH_SHORT).show();
                        // Store the user details in shared prefs
                        Prefs.save("user_id", data.userId);
                        Prefs.save("username", data.username);
                        Prefs.save("email", data.email);
                        Prefs.save("auth_token", data.authToken);
                        // The password saved here is the one the user typed, taken from the field
                        // set in validateInput, not a value from the response.
                        Prefs.save("password", password);
                        Prefs.save("avatar", data.avatar);
                        Prefs.save("followerCount", data.followerCount);
                        Prefs.save("followingCount", data.followingCount);
                        Prefs.save("messageCount", data.messageCount);
                        Prefs.save("likeCount", data.likeCount);
                        // Store the ignored users in shared prefs
                        Prefs.saveList(data.ignoredList, context.getString(R.string.IGNORED_LIST), context);
                        view.openWall();
                    }
                    else
                    {
                        view.enableLoginButton();
                    }
                } else {
                    // For a non-2xx response the error body is expected to look like
                    // {"error":{"message":...}}. If the error object also has "link", the whole
                    // object goes to the view; otherwise only the message is shown as a toast.
                    JSONObject errorJson;
                    try {
                        errorJson = new JSONObject(response.errorBody().string());
                        JSONObject error = errorJson.getJSONObject("error");
                        String errorMessage = error.getString("message");
                        if (error.has("link")) {
                            view.showLoginResult(error);
                        } else {
                            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                        }
                        view.enableLoginButton();
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                        view.enableLoginButton();
                        Toast.makeText(context, R.string.login_failed, Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                // Network-level failure, where no HTTP response arrived. It gets the same button
                // reset and generic toast as an unreadable error body.
                view.enableLoginButton();
                Toast.makeText(context, R.string.login_failed, Toast.LENGTH_LONG).show();
            }
        });
    }
}
