/*
 * Works the wall screen through WallMainView and the forum API. The Bundle parsers turn extras
 * into a MessageItem and a LikeEvent, using zero, empty or false for absent keys. registerDevice
 * loads the user id and token from Prefs and sends the Firebase token to the server. logout reuses
 * those stored fields, so registerDevice has to run first for logout to send real values.
 */
package net.cyveto.wall.main;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import net.cyveto.App;
import net.cyveto.antichat.R;
import net.cyveto.api.ForumApi;
import net.cyveto.forum.ActionResponse;
import net.cyveto.forum.LikeEvent;
import net.cyveto.forum.MessageItem;
import net.cyveto.utils.Prefs;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Presenter for the wall screen: copies state from the view back into it, parses screen arguments
 * and registers the device for push messages.
 */
public class WallMainPresenter {

    private final WallMainView view;
    private String logTag = "Wall Activity";
    private int messageCount;
    private int followerCount;
    private int likeCount;
    private int followingCount;
    private String username;
    private String avatar;
    private String firebaseToken;
    private int authUserId;
    private String authToken;
    private final android.content.Context context;
    private ForumApi apiService;


    public WallMainPresenter(WallMainView view, Context context){
        this.view = view;
        this.context = context;
        this.apiService = App.getApiService();
    }

    /**
     * Keeps only the digit characters and parses them, so "1,234 likes" gives 1234. A string with
     * no digits, or with more digits than fit an int, makes parseInt throw.
     */
    public int parseDigits(String str) {
        int len = str.length();
        String digits = "";
        for (int j = 0; j < len; j++)
            if (Character.isDigit(str.charAt(j)))
                digits = digits + str.charAt(j);
        return Integer.parseInt(digits);
    }

    /**
     * The keys here are camel-case, unlike the snake-case post keys read by parseLikeArgs.
     */
    public MessageItem parseConversation(Bundle args){
        String avatar = args.containsKey("avatar") ? args.getString("avatar") : "";
        int conversationId = args.containsKey("conversationId") ? args.getInt("conversationId") : 0;
        int replyCount = args.containsKey("replyCount") ? args.getInt("replyCount") : 0;
        long startDate = args.containsKey("startDate") ? args.getLong("startDate") : 0;
        String title = args.containsKey("title") ? args.getString("title") : "";
        int userId = args.containsKey("userId") ? args.getInt("userId") : 0;
        String username = args.containsKey("username") ? args.getString("username") : "";
        return new MessageItem(avatar, conversationId, replyCount, startDate, title, userId, username);
    }

    /**
     * Reads every value from the view first, then writes it all back, so the view ends up showing
     * its own current values. The drawer avatar is set from the avatar value too.
     */
    public void loadState(){
        //store data
        username = view.getUsername();
        avatar = view.getAvatar();
        followerCount = view.getFollowerCount();
        followingCount = view.getFollowingCount();
        messageCount = view.getMessageCount();
        likeCount = view.getLikeCount();

        //send data to view
        view.setUsername(username);
        view.setAvatar(avatar);
        view.setFollowerCount(followerCount);
        view.setFollowingCount(followingCount);
        view.setMessageCount(messageCount);
        view.setLikeCount(likeCount);
        view.setAvatar(avatar);
        view.setNavbarAvatar(avatar);
    }

    public LikeEvent parseLikeArgs(Bundle args){
        int postId = args.containsKey("profile_post_id") ? args.getInt("profile_post_id") : 0;
        int position = args.containsKey("post_position") ? args.getInt("post_position") : 0;
        // An absent key yields false without reading the value.
        boolean liked = args.containsKey("post_liked") && args.getBoolean("post_liked");
        return new LikeEvent(postId, position, liked);
    }

    public void registerDevice(){
        apiService = App.getApiService();
        authUserId = Prefs.getInt("user_id", 0);
        authToken = Prefs.getString("auth_token", "");
        FirebaseApp.initializeApp(App.getAppContext());
        // A null or empty token means the server call is skipped.
        firebaseToken = FirebaseInstanceId.getInstance().getToken();
        if (firebaseToken != null && firebaseToken.length() > 0) {
            //add android device to server
            apiService.addAndroidDevice(authUserId, authToken, firebaseToken).enqueue(new Callback<ActionResponse>() {
                @Override
                public void onResponse(Call<ActionResponse> call, Response<ActionResponse> response) {

                    if (response.isSuccessful()) {
                        ActionResponse actionResponse = response.body();
                        assert actionResponse != null;
                        // Only a 2xx reply whose status is not 1 shows a toast. HTTP errors bring
                        // no toast, and network failures are only printed.
                        if (actionResponse.status != 1) {
                            Toast.makeText(context, R.string.error_fetching_data, Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ActionResponse> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        }
    }

    public void logout(){
        apiService.logout(authUserId, authToken).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The toast appears for any HTTP reply, including error codes; only a network
                // failure skips it.
                Toast.makeText(context, R.string.successfully_logged_out, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }
}
