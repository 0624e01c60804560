/*
 * Keeps the details of one post's media attachment, taken from a Bundle, pushes them to a
 * MediaViewView, and lets the viewer toggle a like on the post. readArguments must run first: it
 * fills the fields that bindView displays and that likePost sends, and it loads the viewer's id
 * and auth token from Prefs. likePost only reports the server's result as a toast. It does not
 * change isLiked, likeCount or the view, so the like icon and count on screen stay as bound.
 */
package net.cyveto.mediaview;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import net.cyveto.App;
import net.cyveto.antichat.R;
import net.cyveto.api.ForumApi;
import net.cyveto.forum.LikeResponse2;
import net.cyveto.utils.Prefs;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Presenter for handling Media View
 * */
public class MediaViewPresenter {
    private final MediaViewView view;
    private final Context context;
    private String attachmentUrl;
    private String username;
    private String date;
    private int likeCount;
    private String tag = "MediaViewActivity";
    private final ForumApi api;
    private String authToken;
    private int visitorId;
    private String avatar;
    private boolean isLiked;
    private String message;
    private int attachmentIndex;
    private int userId;
    private int postId;

    public MediaViewPresenter(MediaViewView view, Context context) {
        this.view = view;
        this.context = context;
        api = App.getApiService();
    }

    /**
     * Shows the stored values as they are. A like count of 0 is set but hidden, while for example
     * 3 is set and shown. The like icon follows isLiked from the arguments.
     */
    public void bindView()
    {
        view.setUsername(username);
        view.setDate(date);

        view.setLikeCount(likeCount);
        if (likeCount == 0) {
            view.hideLikeCount();
        }
        else {
            view.showLikeCount();
        }
        // Check if post is liked and show
        if (isLiked) {
            view.showLiked();
        } else {
            view.showUnliked();
        }
    }

    /**
     * Each key is copied only if it is present. A missing key leaves the field as it was, which on
     * the first call is null, 0 or false.
     */
    public void readArguments(Bundle arguments) {
        if (arguments.containsKey("attachment_url")) {
            attachmentUrl = arguments.getString("attachment_url");
        }
        if (arguments.containsKey("username")) {
            username = arguments.getString("username");
        }
        if (arguments.containsKey("date")) {
            date = arguments.getString("date");
        }
        if (arguments.containsKey("avatar")) {
            avatar = arguments.getString("avatar");
        }
        if (arguments.containsKey("like_count")) {
            likeCount = arguments.getInt("like_count");
        }
        if (arguments.containsKey("user_id")) {
            userId = arguments.getInt("user_id");
        }
        if (arguments.containsKey("post_id")) {
            postId = arguments.getInt("post_id");
        }
        if (arguments.containsKey("is_liked")) {
            isLiked = arguments.getBoolean("is_liked");
        }
        if (arguments.containsKey("message")) {
            message = arguments.getString("message");
        }
        if (arguments.containsKey("attachment_index")) {
            attachmentIndex = arguments.getInt("attachment_index");
        }

        // The attachment_url argument read above is always replaced here by a URL built from the
        // view's base URL. The path is joined with no separator, so the base must end with a
        // slash. For example, base "B/", index 5, visitor 7 and token "t" give
        // "B/api.php?action=attachment-view&attachment_id=5&visitor_id=7&token=t".
        String baseUrl = view.getBaseUrl();
        // With no stored login, these default to an empty token and visitor id 0, and those values
        // go into both the URL and likePost.
        authToken = Prefs.getString("auth_token", "");
        visitorId = Prefs.getInt("user_id", 0);

        // Construct the full attachment image url
        attachmentUrl = baseUrl + "api.php?action=attachment-view&attachment_id=" + attachmentIndex +
                "&visitor_id=" + visitorId +
                "&token=" + authToken;
    }


    public void likePost()
    {
        // Sends the viewer's id, the post owner's id from the arguments, the token and the post
        // id. The server toggles the like, and data.liked reports the resulting state.
        api.postLike(visitorId,userId,authToken,postId).enqueue(new Callback<LikeResponse2>() {
            @Override
            public void onResponse(Call<LikeResponse2> call, Response<LikeResponse2> response) {
                if(response.isSuccessful()) {
                    LikeResponse2 likeResponse = response.body();
                    assert likeResponse != null;
                    if(likeResponse.status == 1) {
                        if(likeResponse.data.liked)
                        {
                            // The success toasts use the application context, while the failure
                            // toasts below use the presenter's context.
                            Toast.makeText(App.getAppContext(), R.string.post_liked, Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Toast.makeText(App.getAppContext(), R.string.post_unliked, Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(context, R.string.error_liking_post_please_try_again_after_sometime, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // For a non-2xx response the server message from {"error":{"message":...}} is
                    // shown. If the body cannot be parsed, the generic like-error toast appears
                    // instead.
                    JSONObject errorJson;
                    try {
                        errorJson = new JSONObject(response.errorBody().string());
                        JSONObject error = errorJson.getJSONObject("error");
                        String errorMessage = error.getString("message");
                        Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                        Toast.makeText(context, R.string.error_liking_post_please_try_again_after_sometime, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<LikeResponse2> call, Throwable t) {
                // A network failure is only logged, and the user sees no message.
                t.printStackTrace();
            }
        });
    }
}
