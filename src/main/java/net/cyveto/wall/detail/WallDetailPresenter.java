/*
 * Drives the wall post detail screen through a WallDetailView: it holds the post state, fills the
 * view, loads comment pages, posts replies and toggles likes through the forum API. readArguments
 * must run before the other calls, since it sets the post id, post owner, token and current user
 * that every request and showPost use. Comment pages are requested ten at a time, and a new reply
 * reloads page 1 with clearing. Likes are shown at once and then set by the server's liked flag.
 * Non-success responses show the server's error message in a toast.
 */
package net.cyveto.wall.detail;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import net.cyveto.App;
import net.cyveto.antichat.R;
import net.cyveto.api.ForumApi;
import net.cyveto.forum.CommentItem;
import net.cyveto.forum.LikeResponse;
import net.cyveto.forum.Member;
import net.cyveto.utils.Prefs;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WallDetailPresenter {
    private final WallDetailView view;
    private final Context context;
    private final ForumApi apiService;
    private String logTag = "WallPostDetail";
    private boolean dataLoaded = false;
    private boolean focusReply;
    private boolean liked;
    private int postId;
    private int postUserId;
    private int currentUserId;
    private String username;
    private String message;
    private int likeCount;
    private String postDate;
    private String avatarUrl;
    private String authToken;
    private int position;


    public WallDetailPresenter(WallDetailView view, Context context) {
        this.view = view;
        this.context = context;
        this.apiService = App.getApiService();
    }

    /**
     * On status 1 the input is cleared and comments reload from page 1, replacing the list. Other
     * statuses change nothing.
     */
    private void postComment(String text) {
        apiService.wallReplyPost(currentUserId, postUserId, authToken, postId, text).enqueue(new Callback<LikeResponse>() {
            @Override
            public void onResponse(Call<LikeResponse> call, Response<LikeResponse> response) {
                if (response.isSuccessful()) {
                    LikeResponse likeResponse = response.body();
                    assert likeResponse != null;
                    if (likeResponse.status == 1) {
                        view.clearInput();
                        loadComments(1, true);
                    }
                } else {
                    JSONObject jObjError;
                    try {
                        jObjError = new JSONObject(response.errorBody().string());
                        JSONObject errorObject = jObjError.getJSONObject("error");
                        String developerMsg = errorObject.getString("message");
                        Toast.makeText(context, developerMsg, Toast.LENGTH_SHORT).show();
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<LikeResponse> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * A comment counts as liked when the current user is among its like_users.
     */
    private void displayComments(ArrayList<CommentItem> comments, int pageNumber) {
        ArrayList<Member> likesList;
        Boolean userLiked = false;
        CommentItem commentItem;

        try {
            for (int i = 0; i < comments.size(); i++) {
                commentItem = comments.get(i);
                // The cast expects likeUsers to be an ArrayList. A null list or another type
                // throws, and the outer catch then prints it and skips the remaining comments and
                // the notify call.
                likesList = (ArrayList<Member>) commentItem.likeUsers;
                userLiked = false;
                for (int j = 0; j < likesList.size(); j++) {
                    if (likesList.get(j).userId == currentUserId) {
                        userLiked = true;
                        break;
                    } else {
                        userLiked = false;
                    }
                }

                // A copy is built with the computed liked flag; the other fields are carried over
                // unchanged.
                commentItem = new CommentItem(commentItem.getCommentId(),
                        commentItem.getPostId(),
                        commentItem.getUserId(),
                        commentItem.getUsername(),
                        commentItem.getDate(),
                        commentItem.getMessage(),
                        commentItem.getAvatar(),
                        commentItem.likes,
                        userLiked);

                // The absolute index uses a page size of 10: page 2, item 3 gives (2 - 1) * 10 + 3
                // = 13. This matches the page size requested in loadComments.
                if (commentItem.getPostId() == postId) {
                    view.setCommentPosition((pageNumber - 1) * 10 + i);
                }

                view.addComment(commentItem);
            }
            // The view is notified once per page, after all rows are added.
            view.notifyCommentsChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a toggle to the server. The server's liked flag, not the local change made by
     * toggleLike, sets the final button state.
     */
    private void updateLikeStatus() {

        apiService.wallLikePost(currentUserId, postUserId, authToken, postId).enqueue(new Callback<LikeResponse>() {
            @Override
            public void onResponse(Call<LikeResponse> call, Response<LikeResponse> response) {
                dataLoaded = true;
                if (response.isSuccessful()) {
                    LikeResponse likeResponse = response.body();
                    assert likeResponse != null;
                    if (likeResponse.status == 1) {
                        if (likeResponse.data.liked) { //add like
                            view.showLiked();
                        } else { //remove like
                            view.showUnliked();
                        }
                    }
                } else {
                    JSONObject jObjError;
                    try {
                        jObjError = new JSONObject(response.errorBody().string());
                        JSONObject errorObject = jObjError.getJSONObject("error");
                        String developerMsg = errorObject.getString("message");
                        Toast.makeText(context, developerMsg, Toast.LENGTH_SHORT).show();
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<LikeResponse> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Uses the values from readArguments; fields with no matching argument show their defaults of
     * null, 0 or false.
     */
    public void showPost() {
        //populate post details into activity
        view.setUsername(username);
        view.setMessage(message);
        view.setPostDate(postDate);
        view.setLikeCount(likeCount);
        view.setAvatar(avatarUrl);
        view.setLikeState(currentUserId, liked, postUserId);
        view.setHeaderName(username);
    }

    /**
     * Requests ten comments for the page. With isNewPageRequest set, the view is cleared as soon
     * as any response arrives, before the success check, so an error reply also leaves it empty.
     */
    public void loadComments(int currentPageID, Boolean isNewPageRequest) {
        final int pageNumber = currentPageID;
        this.apiService.wallViewPost(currentUserId, postUserId, authToken, postId, 10, currentPageID).enqueue(new Callback<LikeResponse>() {
            @Override
            public void onResponse(Call<LikeResponse> call, Response<LikeResponse> response) {
                if (isNewPageRequest) {
                    view.clearComments();
                }
                if (response.isSuccessful()) {
                    LikeResponse likeResponse = response.body();
                    assert likeResponse != null;
                    if (likeResponse.status == 1) {
                        ArrayList<CommentItem> newCommentItems = (ArrayList<CommentItem>) likeResponse.data.comments;
                        displayComments(newCommentItems, pageNumber);
                    }
                } else {
                    JSONObject jObjError;
                    try {
                        jObjError = new JSONObject(response.errorBody().string());
                        JSONObject errorObject = jObjError.getJSONObject("error");
                        String developerMsg = errorObject.getString("message");
                        Toast.makeText(context, developerMsg, Toast.LENGTH_SHORT).show();
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<LikeResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Each field changes only if its key is present, so missing keys keep their earlier values.
     * The token and current user always come from Prefs, falling back to the empty string and 0.
     */
    public void readArguments(Bundle args) {

        if (args.containsKey("focus_reply")) focusReply = args.getBoolean("focus_reply");
        if (args.containsKey("user_id")) postUserId = args.getInt("user_id");
        if (args.containsKey("profile_post_id")) postId = args.getInt("profile_post_id");
        if (args.containsKey("username")) username = args.getString("username");
        if (args.containsKey("message")) message = args.getString("message");
        if (args.containsKey("like_count"))
            likeCount = args.getInt("like_count");
        if (args.containsKey("post_date")) postDate = args.getString("post_date");
        if (args.containsKey("post_user_avatar")) avatarUrl = args.getString("post_user_avatar");
        if (args.containsKey("post_liked")) liked = args.getBoolean("post_liked");
        if (args.containsKey("post_position")) position = args.getInt("post_position");
        authToken = Prefs.getString("auth_token", "");
        currentUserId = Prefs.getInt("user_id", 0);
    }

    /**
     * This is an optimistic update. The label and count change before the server answers, and the
     * comparison relies on the like label from the string resources. The first element of
     * getLikeInfo must be numeric, or parseInt throws.
     */
    public void toggleLike() {

        int intLikes = Integer.parseInt(view.getLikeInfo()[0]);

        // Example: with info "5" and the like label, the label becomes unlike and the count 6. Any
        // other label counts as liked and decrements.
        if (view.getLikeButtonText().toString().equals(context.getString(R.string.like))) {
            view.setLikeButtonText(context.getString(R.string.unlike));
            intLikes++;
        } else {
            view.setLikeButtonText(context.getString(R.string.like));
            intLikes--;
        }

        view.setLikeCount(intLikes);
        updateLikeStatus();
    }

    /**
     * Sends the view's current text as it is; empty text is not checked here.
     */
    public void submitReply() {
        postComment(view.getCommentText());
    }
}
