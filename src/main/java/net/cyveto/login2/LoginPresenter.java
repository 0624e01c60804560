/*
 * Decides where the app goes after launch and signs a saved session back in. login() treats a
 * non-empty stored auth token as an existing session, re-sends the stored username and password
 * through the forum API, and on a status of 1 writes the returned profile counters and ignored
 * list to Prefs before asking the view for the configured first screen; each failure path ends in
 * a view error method. handleNotification() opens the activity matching the notification extras'
 * "type" and falls back to login() when there are no extras or no type key.
 */
package net.cyveto.login2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;

import net.cyveto.App;
import net.cyveto.activities.ChatActivity;
import net.cyveto.activities.PostListActivity;
import net.cyveto.activities.WallPostDetailActivity;
import net.cyveto.antichat.R;
import net.cyveto.api.ApiResponseMarker;
import net.cyveto.api.ForumApi;
import net.cyveto.forum.LoginResponse;
import net.cyveto.utils.DateFormatter;
import net.cyveto.utils.Prefs;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginPresenter {

    private final LoginView view;
    private Context context;

    /**
     * Log tag for the username debug line in login().
     */
    private String TAG="SplashActivity";

    private ForumApi api;
    /**
     * Proxy for ApiResponseMarker built on the shared instance from RetrofitProvider, separate
     * from api, which comes from App.
     */
    private ApiResponseMarker authService;

    /**
     * Overwritten with the stored credentials on each login() that finds a token.
     */
    String username;
    String password;

    /**
     * The context is kept to resolve string resources, show toasts and build the "post"
     * notification intent.
     */
    public LoginPresenter(LoginView view, Context context) {
        this.view = view;
        this.context = context;

        api=App.getApiService();
        authService = RetrofitProvider.getRetrofit().create(ApiResponseMarker.class);
    }

    /**
     * With a token the work is asynchronous: the method returns right after enqueueing and the
     * view hears the result in the callback; without a token it decides at once.
     */
    public void login() {
        String token = Prefs.getString("auth_token" ,"");
        // The token defaults to the empty string, so a missing key counts as no session.
        if(token.length()!=0) {
            // Session exists, so retrieve user/password and make the api call
            username = Prefs.getString("username", "");
            password = Prefs.getString("password", "");
            Log.d(TAG, "Username : " + Prefs.getString("username", ""));

                // Stored credentials default to empty strings, which are still sent if the keys
                // are absent.
                api.login(username, password).enqueue(new Callback<LoginResponse>() {
                    @Override
                    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {

                            // Two levels of success: isSuccessful() covers the HTTP 2xx range,
                            // while status == 1 in the body is the server's own success flag.
                            if (response.isSuccessful()) {
                                LoginResponse loginResponse = response.body();
                                assert loginResponse != null;

                                if (loginResponse.status==1) {
                                    // The view clears its session before the new values below are
                                    // written.
                                    view.clearSession();
                                    LoginResponse.LoginData loginData = loginResponse.getData();

                                    // Each profile value goes into Prefs under its own key,
                                    // replacing what an earlier login stored.
                                    Prefs.save("avatar",loginData.avatar);
                                    Prefs.save("followerCount",loginData.followerCount);
                                    Prefs.save("followingCount",loginData.followingCount);
                                    Prefs.save("messageCount",loginData.messageCount);
                                    Prefs.save("likeCount",loginData.likeCount);

                                    // The ignored list is stored under the key given by the
                                    // IGNORED_LIST string resource.
                                    Prefs.saveList(loginData.ignoredList,context.getString(R.string.IGNORED_LIST),context);

                                    // The destination is the first_screen string resource, not a
                                    // value from the response.
                                    view.showScreen(context.getString(R.string.first_screen));
                                } else {
                                    // A 2xx reply with any status other than 1 gives the login
                                    // error without a toast.
                                    view.showLoginError();
                                }
                            } else {
                                try {
                                    // Non-2xx responses are expected to carry a JSON body shaped
                                    // like {"error":{"message":...}}; if parsing fails, the
                                    // stack trace is printed and the view shows the login error
                                    // without the toast.
                                    JSONObject errorJson = new JSONObject(response.errorBody().string());
                                    String errorMessage = errorJson.getJSONObject("error").getString("message");
                                    // When the body parses, the server's message is shown as a
                                    // toast before the view's own login error.
                                    Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                                    view.showLoginError();
                                } catch (JSONException | IOException e) {
                                    e.printStackTrace();
                                    view.showLoginError();
                                }
                            }

                         }



                    @Override
                    public void onFailure(Call<LoginResponse> call, Throwable t) {
                        // Reached when no HTTP response is obtained or the call fails while
                        // processing it, so the view shows a network error rather than a login
                        // error.
                        t.printStackTrace();
                        view.showNetworkError();
                    }
                });



        } else {
            // Session is not created yet
            String first_screen = context.getString(R.string.first_screen);
            // Only values equal to the forums or recent string resources lead anywhere; any other
            // first_screen value leaves the view without a showScreen call.
            if (first_screen.equals(context.getString(R.string.forums)))
                    view.showScreen(first_screen);

            if (first_screen.equals(context.getString(R.string.recent)))
                    view.showScreen(first_screen);
        }
    }

    /**
     * Null extras or extras without a "type" key fall through to login(); a null type or a type
     * matching none of the four cases does nothing, not even login().
     */
    public void handleNotification(Bundle extras) {
        if (extras != null) {
            if (extras.containsKey("type")) {
                String type = extras.getString("type");
                if (type != null) {
                switch (type) {
                    case "post":
                        // This case builds its intent on the stored context; the other cases use
                        // App.getAppContext().
                        Intent nIntent = new Intent(context, PostListActivity.class);
                        try {
                            // Ids arrive as strings; a missing or non-numeric value makes parseInt
                            // throw, the catch prints it and no activity starts, e.g. "42" gives
                            // 42 but "" is dropped.
                            nIntent.putExtra("thread_id", Integer.parseInt(extras.getString("thread_id")));
                            nIntent.putExtra("thread_title", extras.getString("thread_title"));
                            nIntent.putExtra("forum_title", extras.getString("forum_title"));
                            view.startIntent(nIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case "profile_post":
                        // Wall post extras read the like count from "likes" and the timestamp from
                        // "post_date", which is parsed as a long and formatted by DateFormatter
                        // before going into the intent.
                        nIntent = new Intent(App.getAppContext(), WallPostDetailActivity.class);
                        try {
                            nIntent.putExtra("user_id", Integer.parseInt(extras.getString("user_id")));
                            nIntent.putExtra("profile_post_id", Integer.parseInt(extras.getString("profile_post_id")));
                            nIntent.putExtra("username",extras.getString("username"));
                            nIntent.putExtra("message",extras.getString("message"));
                            nIntent.putExtra("like_count", Integer.parseInt(extras.getString("likes")));
                            nIntent.putExtra("post_date", DateFormatter.format(Long.parseLong(extras.getString("post_date"))));
                            nIntent.putExtra("post_user_avatar",extras.getString("avatar") );
                            // The liked state is not in the extras, so this detail screen always
                            // opens as not liked and without reply focus.
                            nIntent.putExtra("post_liked", false);
                            nIntent.putExtra("focus_reply", false);
                            view.startIntent(nIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case "profile_post_comment":
                        nIntent = new Intent(App.getAppContext(), WallPostDetailActivity.class);
                        try {
                            nIntent.putExtra("user_id", Integer.parseInt(extras.getString("user_id")));
                            nIntent.putExtra("profile_post_id",Integer.parseInt(extras.getString("profile_post_id")));
                            nIntent.putExtra("username",extras.getString("username"));
                            nIntent.putExtra("message",extras.getString("message"));
                            // Comment extras carry the like count under "likes_count" instead of
                            // "likes".
                            nIntent.putExtra("like_count", Integer.parseInt(extras.getString("likes_count")));
                            nIntent.putExtra("post_date", DateFormatter.format(Long.parseLong(extras.getString("post_date"))));
                            nIntent.putExtra("post_user_avatar", extras.getString("avatar"));
                            nIntent.putExtra("post_liked", false);
                            nIntent.putExtra("focus_reply", false);
                            // This case starts the activity through the stored context rather than
                            // through view.startIntent.
                            context.startActivity(nIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case "conversation":
                        nIntent = new Intent(App.getAppContext(), ChatActivity.class);
                        try {
                            // Same parse-or-drop handling as the other cases: a bad
                            // conversation_id means no chat screen opens.
                            nIntent.putExtra("conversation_id", Integer.parseInt(extras.getString("conversation_id")));
                            nIntent.putExtra("conversation_title", extras.getString("conversation_title"));
                            view.startIntent(nIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
                }
            } else {
                login();
            }
        } else {
            login();
        }
    }

    /**
     * Asks the view to show progress and then at once to hide it.
     */
    public void onSessionSaved(String username, String password) {
        view.showProgress(true);
        view.hideProgress();
    }

}
