/*
 * Drives the screen showing another user's wall. readArguments loads the viewer's id and token
 * from Prefs and the target user from a Bundle; loadUserDetails, loadPosts and createPost then
 * make asynchronous forum API calls with those values. loadPosts fetches pages of ten posts and
 * adds them to one list. It marks a post liked when the viewer is in its like list, drops
 * moderated or deleted posts, and passes the whole accumulated list to the view. Profile data
 * fills in only the name and avatar that the arguments did not supply, and like changes from
 * elsewhere go straight to the view.
 */
package net.cyveto.userwall;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import net.cyveto.App;
import net.cyveto.antichat.R;
import net.cyveto.api.ForumApi;
import net.cyveto.forum.ActionResponse;
import net.cyveto.forum.LikeEvent;
import net.cyveto.forum.Member;
import net.cyveto.forum.UserProfileResponse;
import net.cyveto.forum.WallPost;
import net.cyveto.forum.WallResponse;
import net.cyveto.utils.Prefs;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Presenter for user wall
 * */
public class OtherUserWallPresenter {
    private final OtherUserWallView view;
    private final Context context;
    private final ForumApi api;
    private String authToken;
    /**
     * Raw posts of the most recently loaded page, overwritten on each successful load.
     */
    private ArrayList<WallPost> responsePosts;
    private WallPost currentItem;
    private WallPost newItem;
    private String targetAvatarUrl;
    private String targetUsername;
    private String tag = "OtherUserWallActivity";
    /**
     * Posts collected across every page loaded since the last clear. The same list instance is
     * passed to the view each time.
     */
    private ArrayList<WallPost> postItems;
    /**
     * Number of posts asked for per request to the wall endpoint.
     */
    final private int pageSize = 10;
    private int targetUserId;
    private int currentUserId;

    public OtherUserWallPresenter(OtherUserWallView view, Context context) {
        this.view = view;
        this.context = context;
        api = App.getApiService();
        postItems = new ArrayList<>();
    }

    public void release() {
    }

    /**
     * The profile asked for is the userId given here, not targetUserId. The viewer's id and token
     * come from readArguments, so that must run first.
     */
    public void loadUserDetails(int userId) {
        api.user(currentUserId,userId,authToken).enqueue(new Callback<UserProfileResponse>() {
            @Override
            public void onResponse(Call<UserProfileResponse> call, Response<UserProfileResponse> response) {
                if(response.isSuccessful()) {
                    UserProfileResponse profileResponse = response.body();
                    assert profileResponse != null;
                    if(profileResponse.status == 1) {
                        UserProfileResponse.UserProfileData data = profileResponse.data;
                        // A username or avatar passed in the arguments wins over the fetched one.
                        // Follower and following counts always come from the response.
                        if(targetUsername == null)
                            view.setUsername(data.username);
                        if(targetAvatarUrl == null)
                            view.setAvatar(data.avatar);
                        view.setFollowerCount(data.followersCount);
                        view.setFollowingCount(data.followingCount);
                    }
                    else
                    {
                        Toast.makeText(context, R.string.error_fetching_user_details, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    JSONObject jObj;
                    try {
                        jObj = new JSONObject(response.errorBody().string());
                        // Logs the response summary, not its body, before the error is parsed.
                        android.util.Log.d(tag, response.toString());
                        JSONObject error = jObj.getJSONObject("error");
                        String errorMessage = error.getString("message");
                        Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<UserProfileResponse> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * currentPage goes to the API unchanged. When clearExisting is true, the accumulated list is
     * emptied as soon as any HTTP response arrives, before success is checked. So a refresh that
     * then fails leaves the list empty without calling showPosts.
     */
    public void loadPosts(int currentPage, final Boolean clearExisting) {
        api.wall(currentUserId, targetUserId, pageSize, currentPage, authToken).enqueue(new Callback<WallResponse>() {
            @Override
            public void onResponse(Call<WallResponse> call, Response<WallResponse> response) {
                if (clearExisting) {
                    postItems.clear();
                }
                if(response.isSuccessful()) {
                    WallResponse wallResponse = response.body();
                    assert wallResponse != null;
                    if(wallResponse.status == 1) {
                        // The cast requires the parsed posts list to be an ArrayList. If it is
                        // not, the cast fails outside the try below.
                        responsePosts = (ArrayList<WallPost>) wallResponse.posts;
                        try {
                            // Builds the visible items for this page. For example, a page of 10
                            // posts with 2 deleted or moderated adds 8 items.
                            for (int index = 0; index < responsePosts.size(); index++) {
                                currentItem = responsePosts.get(index);
                                Boolean isLiked = false;
                                ArrayList<Member> likedUsers;
                                likedUsers = (ArrayList<Member>) currentItem.likeUsers;
                                // A linear scan that stops at the first like by the viewer. If the
                                // viewer is not there, or the list is empty, isLiked stays false.
                                for (int tempIndex = 0; tempIndex < likedUsers.size(); tempIndex++) {
                                    if (likedUsers.get(tempIndex).userId == currentUserId) {
                                        isLiked = true;
                                        break;
                                    } else {
                                        isLiked = false;
                                    }
                                }
                                if(currentItem.moderated || currentItem.deleted)
                                {
                                    // Hide posts which are either deleted or moderated
                                }
                                else {
                                    // Copies the fields into a new WallPost that carries the like
                                    // state computed for the viewer.
                                    newItem = new WallPost(
                                            currentItem.getProfilePostId(),
                                            currentItem.getProfileUserId(),
                                            currentItem.getUserId(),
                                            currentItem.getLikes(),
                                            currentItem.getCommentCount(),
                                            currentItem.getUsername(),
                                            currentItem.getMessage(),
                                            currentItem.getAvatar(),
                                            currentItem.postDate,
                                            isLiked);
                                    postItems.add(newItem);
                                }
                            }
                            // The empty check uses the accumulated list, not this page. If page 2
                            // returns no posts after page 1 added 5, the list stays visible.
                            if(postItems.size() != 0) {
                                view.showPostList();
                            }
                            else
                            {
                                view.showEmptyView();
                            }
                            view.showPosts(postItems);
                        } catch (Exception e) {
                            view.showError();
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        view.showError();
                        Toast.makeText(context, R.string.error_loading_posts_please_try_again_after_sometime, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    JSONObject jObj;
                    try {
                        jObj = new JSONObject(response.errorBody().string());
                        JSONObject error = jObj.getJSONObject("error");
                        String errorMessage = error.getString("message");
                        // An empty server message skips the toast, but the error view is still
                        // shown.
                        if(errorMessage.length() > 0)
                            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                        view.showError();
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<WallResponse> call, Throwable t) {
                // A network failure is only logged, so the view stays in whatever state it was in.
                t.printStackTrace();
            }
        });
    }

    /**
     * Hands a like changed on the post detail screen to the view's list.
     */
    public void applyLikeEvent(LikeEvent likeEvent) {
        // No presenter state changes; the view updates its own list.
        view.updateLikeState(likeEvent);
    }

    /**
     * The viewer's id and token are read before the null check, so they are set even when no
     * arguments are given. They default to 0 and "" when nothing is stored.
     */
    public void readArguments(Bundle arguments) {
        currentUserId = Prefs.getInt("user_id", 0);
        authToken = Prefs.getString("auth_token","");
        if(arguments == null)
            return;
        if(arguments.containsKey("user_id")) {
            targetUserId = arguments.getInt("user_id");
        }
        if(arguments.containsKey("username")) {
            targetUsername = arguments.getString("username");
        }
        if(arguments.containsKey("avatar_url")) {
            targetAvatarUrl = arguments.getString("avatar_url");
        }
    }

    public void createPost(String message)
    {
        // Only a zero-length message is refused here. A message of only spaces is still sent.
        if(message.length() != 0) {
            api.wallCreatePost(currentUserId, targetUserId, authToken, message).enqueue(new Callback<ActionResponse>() {
                @Override
                public void onResponse(Call<ActionResponse> call, Response<ActionResponse> response) {
                    if (response.isSuccessful()) {
                        ActionResponse actionResponse = response.body();
                        assert actionResponse != null;
                        if (actionResponse.status == 1) {
                            // The presenter does not reload posts itself after a post is created;
                            // what happens next is left to the view's onPostCreated.
                            view.onPostCreated();
                        } else {
                            Toast.makeText(context, R.string.error_creating_post_please_try_again_after_some_time, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        JSONObject jObj;
                        try {
                            jObj = new JSONObject(response.errorBody().string());
                            JSONObject error = jObj.getJSONObject("error");
                            String errorMessage = error.getString("message");
                            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ActionResponse> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        }
        else
        {
            Toast.makeText(context, R.string.post_cannot_be_empty, Toast.LENGTH_SHORT).show();
        }

    }
}
