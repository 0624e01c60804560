/*
 * Loads a page of a conversation's messages and posts replies through the forum API, passing each
 * message body through the view's formatter before adding it. readArguments must run first: it
 * fills the user id, auth token and conversation id that both requests send, and without it they
 * go out as 0, null and 0. Both requests are asynchronous Retrofit calls. Results arrive in
 * callbacks that update the ConversationView, and failures are shown as toasts. An error response
 * whose body parses as {"error":{"message":...}} shows that server message instead.
 */
package net.cyveto.chat;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;

import net.cyveto.App;
import net.cyveto.antichat.R;
import net.cyveto.api.ForumApi;
import net.cyveto.forum.ChatMessage;
import net.cyveto.forum.ConversationReplyResponse;
import net.cyveto.forum.ConversationResponse;
import net.cyveto.utils.Prefs;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversationPresenter {
    private int userId;
    private String username, authToken, avatar;
    private int conversationId;
    private String logTag = "ChatActivity";
    /**
     * Holds only the most recently loaded page, because loadMessages replaces the list and does
     * not append to it.
     */
    private ArrayList<ChatMessage> messages = new ArrayList<>();
    private String conversationTitle;

    private final ConversationView view;
    private final Context context;
    private final ForumApi api;

    public ConversationPresenter(ConversationView view, Context context) {
        this.view = view;
        this.context = context;
        this.api = App.getApiService();
    }

    /**
     * Requests page number `page` with 10 messages per page. showLoading is unboxed inside the
     * callback, so it must not be null. The loading indicator is shown only after the response
     * arrives, and every branch of the callback then hides it again.
     */
    public void loadMessages(int page, final Boolean showLoading) {
        api.conversationView(userId, authToken, conversationId, 10, page).enqueue(new Callback<ConversationResponse>() {
            @Override
            public void onResponse(Call<ConversationResponse> call, Response<ConversationResponse> response) {
                if (showLoading) {
                    view.showLoading();
                }

                if (response.isSuccessful()) {
                    ConversationResponse conversationResponse = response.body();
                    // A status of 1 in the body marks success. Any other value shows the generic
                    // fetch error.
                    if (conversationResponse.status == 1) {
                        ConversationResponse.Data data = conversationResponse.data;
                        // Replaces the stored list with the page's messages through an unchecked
                        // cast. Messages are then handed to the view in server order.
                        messages = (ArrayList)data.messages;

                        for (int i = 0; i < messages.size(); i++) {
                            ChatMessage message = messages.get(i);

                            // The view receives formatted text, and the formatted body is also
                            // written back into the stored message.
                            message.setBody(view.formatText(message.getBody()));

                            view.addMessage(message);
                        }

                        view.hideLoading();
                    } else {
                        view.hideLoading();
                        Toast.makeText(context, R.string.error_fetching_conversation_please_try_again_after_some_time, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    view.hideLoading();
                    // An error body is expected as JSON of the form {"error":{"message":...}};
                    // anything else gets the general fetching error.
                    JSONObject errorJson = null;
                    try {
                        errorJson = new JSONObject(response.errorBody().string());
                        String errorMessage = errorJson.getJSONObject("error").getString("message");
                        Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                        Toast.makeText(context, R.string.error_fetching_conversation_please_try_again_after_some_time, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ConversationResponse> call, Throwable t) {
              t.printStackTrace();
              view.hideLoading();
              Toast.makeText(context, R.string.error_fetching_conversation_please_try_again_after_some_time, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Credentials come from Prefs with defaults 0 and "". The conversation id and title change
     * only when their keys are present, so a missing key keeps the earlier value, or 0 and null on
     * first use. The title is also pushed to the view and logged.
     */
    public void readArguments(Bundle extras) {
        userId = Prefs.getInt("user_id", 0);
        username = Prefs.getString("username", "");
        authToken = Prefs.getString("auth_token", "");
        avatar = Prefs.getString("avatar", "");

        if (extras.containsKey("conversation_id")) {
            conversationId = extras.getInt("conversation_id");
        }

        if (extras.containsKey("conversation_title")) {
            conversationTitle = extras.getString("conversation_title");
            view.setTitle(conversationTitle);
            Log.d("title_test", "title = " + conversationTitle);
        }
    }

    /**
     * Sends the reply text as given. When the response has status 1, the message it returns is
     * formatted and passed to addReply. Unlike loadMessages, an error body that is not the
     * expected JSON only prints a stack trace and shows no toast.
     */
    public void sendReply(String replyBody) {
        api.conversationReply(userId, authToken, conversationId, replyBody).enqueue(new Callback<ConversationReplyResponse>() {
            @Override
            public void onResponse(Call<ConversationReplyResponse> call, Response<ConversationReplyResponse> response) {
                if (response.isSuccessful()) {
                    ConversationReplyResponse replyResponse = response.body();
                    assert replyResponse != null;
                    if (replyResponse.status == 1) {
                        ChatMessage reply = replyResponse.message;

                        reply.setBody(view.formatText(reply.getBody()));

                        view.addReply(reply);
                    } else {
                        Toast.makeText(context, R.string.error_sending_reply_please_try_again_after_some_time, Toast.LENGTH_SHORT).show();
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
            public void onFailure(Call<ConversationReplyResponse> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(context, R.string.error_sending_reply_please_try_again_after_some_time, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
