/*
 * Creates a conversation through the forum API using the user id and token read by
 * loadCredentials. loadCredentials must run first, or the request carries user id 0 and a null
 * token. On status 1 it shows a toast, clears the form through the view and returns an Intent
 * holding the new conversation's details through returnResult. Other outcomes show an error toast,
 * or the server's own message when the error body is JSON of the form {"error":{"message":...}}.
 */
package net.cyveto.conversation;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;

import net.cyveto.App;
import net.cyveto.antichat.R;
import net.cyveto.api.ForumApi;
import net.cyveto.forum.ConversationCreateResponse;
import net.cyveto.utils.Prefs;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateConversationPresenter {
    private int userId;
    private String authToken;
    private String logTag = "CreateConversationActivity";

    private final CreateConversationView view;
    private final Context context;
    private ForumApi api;

    public CreateConversationPresenter(CreateConversationView view, Context context) {
        this.view = view;
        this.context = context;
        this.api = App.getApiService();
    }

    /**
     * Defaults are 0 and "" when the preferences hold no value.
     */
    public void loadCredentials() {
        userId = Prefs.getInt("user_id", 0);
        authToken = Prefs.getString("auth_token", "");
    }

    /**
     * The recipients string is sent as one value, exactly as the caller passes it. The request
     * runs asynchronously, and the view is touched only in the callbacks.
     */
    public void createConversation(String recipients, String subject, String msg) {
        api.conversationCreate(userId, authToken, recipients, subject, msg).enqueue(new Callback<ConversationCreateResponse>() {
            @Override
            public void onResponse(Call<ConversationCreateResponse> call, Response<ConversationCreateResponse> response) {
                if (response.isSuccessful()) {
                    ConversationCreateResponse createResponse = response.body();
                    assert createResponse != null;
                    if (createResponse.status == 1) {
                        ConversationCreateResponse.Data data = createResponse.data;
                        Toast.makeText(context, R.string.conversation_successfully_created, Toast.LENGTH_SHORT).show();

                        // Recipients and title are cleared separately before clearForm resets the
                        // rest of the form.
                        view.clearRecipients();
                        view.clearTitle();

                        view.clearForm();
                        Intent intent = new Intent();

                        // The avatar is not taken from the response. It is a fixed default-avatar
                        // path appended to view.getBaseUrl(), so the base URL must end with a
                        // slash for the two to join into one path.
                        intent.putExtra("avatar", view.getBaseUrl() + "styles/default/xenforo/avatars/avatar_l.png");
                        // The extras use camelCase keys, and whoever receives the result must read
                        // these exact names.
                        intent.putExtra("conversationId", data.conversationId);
                        intent.putExtra("replyCount", data.replyCount);
                        intent.putExtra("startDate", data.startDate);
                        intent.putExtra("title", data.title);
                        intent.putExtra("userId", data.userId);
                        intent.putExtra("username", data.username);

                        view.returnResult(intent);
                    } else {
                        Toast.makeText(context, R.string.error_creating_conversation, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    JSONObject errorJson = null;
                    try {
                        errorJson = new JSONObject(response.errorBody().string());
                        String errorMessage = errorJson.getJSONObject("error").getString("message");
                        Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ConversationCreateResponse> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(context, R.string.error_creating_conversation, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
