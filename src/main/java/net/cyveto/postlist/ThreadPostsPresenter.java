/*
 * Loads a forum thread's posts through the API, turns each into a display post and feeds it to a
 * PostListView, then sends replies to that thread. readArguments and loadAdSettings fill the
 * shared state that loadLatestPosts, loadPostPage and replyToThread read, so they should run
 * first; that state is the user, token, thread id, read date, content id and ad interval. Both
 * loaders follow the same path: show progress, enqueue a request, and on a good status set the
 * page counts and quote text. Then, for each post, they format and decode its body, mark whether
 * the current user liked it, optionally insert an ad slot, and add it to the view. The quoteText
 * picked up from a page is later sent with a reply.
 */
package net.cyveto.postlist;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;

import net.cyveto.App;
import net.cyveto.antichat.R;
import net.cyveto.api.ForumApi;
import net.cyveto.forum.ActionResponse;
import net.cyveto.forum.Attachment;
import net.cyveto.forum.Member;
import net.cyveto.forum.Post;
import net.cyveto.forum.QuoteResponse;
import net.cyveto.forum.ThreadItem;
import net.cyveto.forum.ThreadResponse;
import net.cyveto.forum.ThreadResponse.ThreadPayload;
import net.cyveto.utils.BodyDecoder;
import net.cyveto.utils.Prefs;

import org.json.JSONException;
import org.json.JSONObject;

public class ThreadPostsPresenter {
    /**
     * Page size sent with every thread request; it is public and static, so a change affects every
     * presenter.
     */
    public static int postsPerPage = 20;
    private final PostListView view;
    private final Context context;

    private int userId;
    private String authToken;
    private int threadId;
    private String threadTitle;
    private String forumTitle;
    /**
     * Time the user last read the thread, compared with each post's date to find the first unread
     * post.
     */
    private double threadReadDate;
    /**
     * When above zero, each post added in loadPostPage triggers a list refresh instead of the
     * unread check.
     */
    private int loadContentId;
    private String adIntervalText;
    /**
     * Zero turns ad slots off; it is set only by loadAdSettings.
     */
    private int adInterval;
    private final int valueOne = 1;
    private final int valueTwo = 2;
    /**
     * Quote text from the latest loaded page, sent with replies; it stays empty until a page
     * carries a quote map.
     */
    private String quoteText = "";

    private ForumApi api;
    private String logTag = "PostListActivity";
    private int loadedPosition = 0;
    /**
     * Set once the first post newer than threadReadDate is added; nothing in this class resets it,
     * so the refresh it causes happens at most once per presenter.
     */
    private boolean reachedUnread = false;

    public ThreadPostsPresenter(PostListView view, Context context) {
        this.view = view;
        this.context = context;
        api = App.getApiService();
    }

    /**
     * Requests the unread view of the thread and appends its posts; ad placement uses the view's
     * current post offset so slots stay evenly spaced across batches.
     */
    public void loadLatestPosts() {
        view.showProgress();
        api.threadUnread(userId, threadId, authToken, postsPerPage).enqueue(new Callback<ThreadResponse>() {
            @Override
            public void onResponse(Call<ThreadResponse> call, Response<ThreadResponse> response) {
                boolean galleryAutoLoaded = false;
                ArrayList<Post> galleryPostsList = new ArrayList<>();
                if (response.isSuccessful()) {
                    ThreadResponse threadResponse = response.body();
                    if (threadResponse != null && threadResponse.status == 1) {
                        ThreadPayload payload = threadResponse.payload;
                        // With unread posts, the page count comes from the post total, rounded
                        // up so a last part page counts: 45 posts / 20 = 3.
                        if (payload.unreadCount > 0) {
                            view.setTotalPages(Double.valueOf(Math.ceil((double) payload.totalPosts / postsPerPage)).intValue());
                        } else {
                            view.setTotalPages(payload.totalPages);
                        }
                        view.setCurrentPage(payload.currentPage);

                        ArrayList<Post> postsList = (ArrayList<Post>) payload.posts;
                        // quoteData is a Boolean when there is no quote; when Gson left it as a
                        // map, it is round-tripped through JSON into a QuoteResponse.
                        if (!(payload.quoteData instanceof Boolean)) {
                            if (payload.quoteData instanceof LinkedTreeMap) {
                                QuoteResponse quoteResponse = new Gson().fromJson(new Gson().toJson(payload.quoteData), QuoteResponse.class);
                                quoteText = quoteResponse.text;
                                view.setQuoteText(quoteText);
                            }
                        }
                        // offset is read once before the loop, and i adds the position within this
                        // batch.
                        int offset = view.getPostOffset();
                        for (int i = 0; i < postsList.size(); i++) {
                            Post post = postsList.get(i);
                            // The view formats the body first, then BodyDecoder runs on the
                            // result; if decoding throws, the formatted but undecoded body is
                            // kept.
                            String postBody = view.formatPostBody(post.message);
                            try {
                                postBody = BodyDecoder.decode(postBody);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ArrayList<Attachment> attachments = (ArrayList<Attachment>) post.attachments;
                            boolean isLiked = false;
                            ArrayList<Member> likers = (ArrayList<Member>) post.likes;
                            // A post counts as liked when any liker's userId matches the signed-in
                            // user.
                            for (int j = 0; j < likers.size(); j++) {
                                if (likers.get(j).userId == userId) {
                                    isLiked = true;
                                    break;
                                }
                            }
                            // an ad slot goes before every adInterval-th post
                            if(adInterval == 0 || (offset + i) % adInterval != 0 || i == 0) {
                                post.setFormattedMessage(postBody);
                                post.setLiked(isLiked);
                                post.setViewType(1);
                                view.addPost(post);
                            }
                            else {
                                Post ad = new Post();
                                view.addAdvertisement(ad);

                                post.setFormattedMessage(postBody);
                                post.setLiked(isLiked);
                                post.setViewType(1);
                                view.addPost(post);
                            }
                            // Called once per post, whether or not an ad was inserted before it.
                            view.notifyPostAdded();
                        }
                        if(payload.totalPosts != 0) {
                            // The remainder of the total by 20, so 45 posts gives 5; a thread with
                            // zero posts shows the empty state instead.
                            view.setRemainingPosts(payload.totalPosts % 20);
                        }
                        else {
                            view.showNoPosts();
                        }

                    } else {
                        Toast.makeText(context, R.string.error_fetching_threads, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    try {
                        // Error bodies are read as an error object holding a message; if that
                        // parse fails, only the stack trace is printed and no toast appears.
                        String error = new JSONObject(response.errorBody().string()).getJSONObject("error").getString("message");
                        Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
                // Also runs after a status error. A call that fails outright goes to the other
                // callback, which hides the progress indicator too.
                view.hideProgress();
            }

            @Override
            public void onFailure(Call<ThreadResponse> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(context, R.string.error_fetching_threads, Toast.LENGTH_SHORT).show();
                view.hideProgress();
            }
        });
    }

    /**
     * Loads the numbered page. The progress indicator is shown only when showProgress is true,
     * but it is hidden on every response. showProgress must not be null, because it is unboxed.
     */
    public void loadPostPage(int pageNum, final Boolean showProgress, final Boolean refreshList) {
        if(showProgress) view.showProgress();
        // Requests one numbered page; unlike loadLatestPosts, the page counts come straight from
        // the payload, and no remaining-post count or empty state is set.
        api.threadView(userId, threadId, authToken, postsPerPage, pageNum).enqueue(new Callback<ThreadResponse>() {
            @Override
            public void onResponse(Call<ThreadResponse> call, Response<ThreadResponse> response) {
                boolean galleryAutoLoaded = false;
                ArrayList<Post> galleryPostsList = new ArrayList<>();
                if (response.isSuccessful()) {
                    ThreadResponse threadResponse = response.body();
                    if (threadResponse != null && threadResponse.status == 1) {
                        ThreadPayload payload = threadResponse.payload;
                        ThreadItem thread = payload.thread;
                        view.setCurrentPage(payload.currentPage);
                        view.setTotalPages(payload.totalPages);


                        ArrayList<Post> postsList = (ArrayList<Post>) payload.posts;
                        if (!(payload.quoteData instanceof Boolean)) {
                            if (payload.quoteData instanceof LinkedTreeMap) {
                                QuoteResponse quoteResponse = new Gson().fromJson(new Gson().toJson(payload.quoteData), QuoteResponse.class);
                                quoteText = quoteResponse.text;
                                view.setQuoteText(quoteText);
                            }
                        }
                        int offset = view.getPostOffset();
                        for (int i = 0; i < postsList.size(); i++) {
                            Post post = postsList.get(i);
                            String postBody = view.formatPostBody(post.message);
                            try {
                                postBody = BodyDecoder.decode(postBody);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ArrayList<Attachment> attachments = (ArrayList<Attachment>) post.attachments;
                            boolean isLiked = false;
                            ArrayList<Member> likers = (ArrayList<Member>) post.likes;
                            for (int j = 0; j < likers.size(); j++) {
                                if (likers.get(j).userId == userId) {
                                    isLiked = true;
                                    break;
                                }
                            }
                            // an ad slot goes before every adInterval-th post
                            if(adInterval == 0 || (offset + i) % adInterval != 0 || i == 0) {
                                post.setFormattedMessage(postBody);
                                post.setLiked(isLiked);
                                post.setViewType(1);
                                view.addPost(post);
                                // With a content id, every post forces a refresh; otherwise the
                                // first post newer than threadReadDate forces one refresh and sets
                                // reachedUnread.
                                if(loadContentId > 0) {
                                    if(loadContentId == 0) {
                                        loadedPosition = view.indexOfPost(post);
                                    }
                                    else if(loadContentId > 0) {
                                        view.refreshList();
                                    }
                                }
                                else if(threadReadDate < post.date && !reachedUnread){
                                    reachedUnread = true;
                                    view.refreshList();
                                }
                            }
                            else {
                                Post ad = new Post();
                                view.addAdvertisement(ad);

                                post.setFormattedMessage(postBody);
                                post.setLiked(isLiked);
                                post.setViewType(1);
                                view.addPost(post);
                            }

                            // This refresh also covers posts that were added after an ad slot.
                            if(loadContentId > 0) {
                                view.refreshList();
                            }
                            view.notifyPostAdded();
                        }
                    } else {
                        Toast.makeText(context, R.string.error_fetching_threads, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    try {
                        String error = new JSONObject(response.errorBody().string()).getJSONObject("error").getString("message");
                        Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
                view.hideProgress();
            }

            @Override
            public void onFailure(Call<ThreadResponse> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(context, R.string.error_fetching_threads, Toast.LENGTH_SHORT).show();
                view.hideProgress();
            }
        });
    }

    /**
     * Must run before any request. The user id and token come from Prefs, as 0 and empty when
     * absent; each thread key is read only if present, so a missing key leaves that field's
     * earlier value.
     */
    public void readArguments(Bundle arguments) {
        userId = Prefs.getInt("user_id", 0);
        authToken = Prefs.getString("auth_token", "");
        if(arguments.containsKey("thread_id")) threadId = arguments.getInt("thread_id");
        if(arguments.containsKey("thread_title")) threadTitle = arguments.getString("thread_title");
        if(arguments.containsKey("forum_title")) forumTitle = arguments.getString("forum_title");
        if(arguments.containsKey("thread_read_date")) threadReadDate = arguments.getDouble("thread_read_date");
        if(arguments.containsKey("load_content_id")) loadContentId = arguments.getInt("load_content_id");
    }

    /**
     * message must not be null. An empty message only shows an error and sends nothing; otherwise
     * the reply carries threadId and the stored quoteText, which is empty if no quote was loaded.
     */
    public void replyToThread(String message) {
        if (message.length() != 0) {
            // userId is passed for both of the first two parameters.
            api.threadReply(userId, userId, authToken, message, threadId, quoteText).enqueue(new Callback<ActionResponse>() {
                @Override
                public void onResponse(Call<ActionResponse> call, Response<ActionResponse> response) {
                    if(response.isSuccessful()) {
                        ActionResponse actionResponse = response.body();
                        assert actionResponse != null;
                        // Only status 1 counts as posted; any other status shows the reply error
                        // toast.
                        if (actionResponse.status == 1) {
                            // SUCCESSFUL
                            try {
                                Toast.makeText(context, R.string.reply_posted_successfully, Toast.LENGTH_SHORT).show();
                                view.clearReplyBox();
                                view.scrollToPosition(adInterval);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(context, R.string.error_replying_to_the_thread, Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        try {
                            JSONObject json = new JSONObject(response.errorBody().string());
                            Log.d(logTag, response.toString());
                            String error = json.getJSONObject("error").getString("message");
                            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ActionResponse> call, Throwable t) {
                    t.printStackTrace();
                    Toast.makeText(context, R.string.error_replying_to_the_thread, Toast.LENGTH_SHORT).show();
                }
            });
        }
        else view.showEmptyReplyError();
    }

    /**
     * Should run before posts load. Ads are on only when the flag is exactly "true"; otherwise the
     * text is "0". If the interval text does not parse, adInterval keeps its previous value, which
     * is 0 at first; for example, "abc" throws and is caught.
     */
    public void loadAdSettings() {
        if("true".equals(view.getAdEnabledFlag())) {
            adIntervalText = view.getAdIntervalText();
        }
        else {
            adIntervalText = "0";
        }
        try {
            adInterval = Integer.parseInt(adIntervalText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
