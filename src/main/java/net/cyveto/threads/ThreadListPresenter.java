/*
 * Loads a forum's threads and child nodes page by page and pushes them into a list view.
 * readForumArguments() must run before loadThreads(), since it sets the forum node id and reads
 * the visitor id and auth token from the view, all of which the request sends with a page size of
 * 10. Each reply's threads are added one by one, child nodes are rebuilt and added, and the view
 * then replaces the list on page 1 or refreshes it on later pages. readThreadArguments() builds
 * one ThreadItem from bundle values; the userId it sets is also sent by loadThreads(), as 0 until
 * a "userId" key has been read.
 */
package net.cyveto.threads;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import net.cyveto.App;
import net.cyveto.antichat.R;
import net.cyveto.api.ForumApi;
import net.cyveto.forum.ForumNode;
import net.cyveto.forum.ForumViewResponse;
import net.cyveto.forum.ThreadItem;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ThreadListPresenter {
    private final ThreadListView view;
    private final Context context;
    private final ForumApi api;
    /**
     * Log tag used when an error reply is logged.
     */
    private String TAG = "ThreadListActivity";

    /**
     * Overwritten with the server's total on each status-1 page.
     */
    private int totalThreads=0;
    private boolean canPostInForum;

    // Forum arguments
    private int forumNodeId;
    private String forumTitle;

    // Threads arguments
    private int nodeId;
    /**
     * Filled by readThreadArguments(); a key absent from the bundle leaves the previous value.
     */
    private int threadId;
    private int replyCount;
    private int viewCount;
    private int userId;
    private String threadTitle;
    private String authorName;
    private String authorAvatar;
    private int sticky;
    private long postDate;

    private ThreadItem thread;


    private int visitorId;
    private String authToken;


    public ThreadListPresenter(ThreadListView view, Context context) {
        this.view = view;
        this.context = context;

        api=App.getApiService();
    }

    /**
     * Returns the forum title from readForumArguments(), null until a "title" key has been read
     * there.
     */
    public String  getTitle() {
        return forumTitle;
    }

    /**
     * page is sent to the server as given; refresh only decides whether the view's threads are
     * cleared before this page's items arrive.
     */
    public void loadThreads(int page, final Boolean refresh) {
        api.forumView(visitorId, userId, forumNodeId, authToken, 10, page).enqueue(new Callback<ForumViewResponse>() {
            @Override
            public void onResponse(Call<ForumViewResponse> call, Response<ForumViewResponse> response) {
                ArrayList<ThreadItem> threads = new ArrayList<>();
                ArrayList<ForumNode> children = new ArrayList<>();
                ArrayList<ForumNode> subChildren = new ArrayList<>();

                // Clearing happens inside the callback, so old rows stay visible until the reply
                // arrives.
                if (refresh) {
                    view.clearThreads();
                    view.hideLoading();
                }

                boolean isCategory;

                // Loading is shown and immediately hidden, so the indicator ends hidden on every
                // response.
                view.showLoading();
                view.hideLoading();

                if (response.isSuccessful()) {
                    ForumViewResponse myresponse = response.body();
                    assert myresponse != null;

                    if (myresponse.status==1) {

                        ForumViewResponse.ForumViewData data = myresponse.data;
                        ThreadListPresenter.this.totalThreads = data.totalThreads;
                        // Null lists from the server keep the empty lists created above, so the
                        // loops below add nothing.
                        if (data.threads != null) {
                            threads = (ArrayList<ThreadItem>) data.threads;
                        }
                        if (data.children != null) {
                            children = (ArrayList<ForumNode>) data.children;
                        }

                        // Inject the data into the ThreadItem and ForumNode objects
                        for (int i=0; i < threads.size(); ++i) {
                            ThreadItem thread = threads.get(i);
                            // A thread with no read date gets 0, so every thread reaches the view
                            // with a non-null read date.
                            if (thread.getThreadReadDate() != null) {
                                thread.setThreadReadDate(thread.getThreadReadDate());
                                view.addThread(thread);
                            } else {
                                thread.setThreadReadDate(0D);
                                view.addThread(thread);
                            }
                        }

                        for (int i = 0; i < children.size(); ++i) {
                            final ForumNode node = children.get(i);
                            // Node type could be "Forum" or "Category" so...
                            if (node.getNodeTypeId().equals("Forum") || node.getNodeTypeId().equals("Category")) {
                                isCategory = (node.getNodeTypeId().equals("Category"));
                                if (isCategory) {
                                    subChildren = (ArrayList<ForumNode>) node.children;
                                } else {
                                    subChildren = null;
                                }
                            }

                            if (node.name == null) {
                                node.name=null;
                            }

                            // Nodes without an icon URL are marked as having nothing new.
                            if (node.getIconUrl() == null) {
                                node.hasNew = false;
                            }

                            // Both branches build the node from the same six values: id, type,
                            // name, description, parent id and icon URL.
                            ForumNode newItem = subChildren == null ?
                                    new ForumNode(
                                    node.getNodeId(),node.getNodeTypeId(),
                                    node.name, node.getDescription(),
                                    node.getParentId(), node.getIconUrl())
                                    :
                                    new ForumNode(
                                            node.getNodeId(),node.getNodeTypeId(),
                                            node.name, node.getDescription(),
                                            node.getParentId(), node.getIconUrl());

                            view.addNode(newItem);

                        }

                        // Page 1 replaces the list and any other page only refreshes it.
                        if (page == 1) // We got a refresh
                            view.replaceThreads();
                        else
                            view.refreshList();

                        // Sent after the replace or refresh on every status-1 reply, including one
                        // with no threads or nodes.
                        view.notifyDataChanged();

                    } else {
                        // A 2xx reply with a status other than 1 only shows a toast; rows cleared
                        // for a refresh stay cleared.
                        Toast.makeText(context, R.string.error_fetching_data, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    try {
                        // Error bodies are expected as {"error":{"message":...}}; ones that do not
                        // parse fall back to the generic fetch error.
                        JSONObject error = new JSONObject(response.errorBody().string());
                        Log.d(TAG, response.toString());
                        String errorMessage = error.getJSONObject("error").getString("message");
                        Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                        Toast.makeText(context, R.string.error_fetching_data, Toast.LENGTH_SHORT).show();
                    }
                }



            }

            @Override
            public void onFailure(Call<ForumViewResponse> call, Throwable t) {
                t.printStackTrace();
                // The list is left as it was, since clearing happens only when a response arrives.
                view.hideLoading();
                Toast.makeText(context, R.string.error_fetching_data, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Each value changes only when its key is present; the post button is shown or hidden only
     * when "can_post_in_forum" is present, while visitor id and token are re-read from the view on
     * every call.
     */
    public void readForumArguments(Bundle arguments) {
        if (arguments.containsKey("title")) {
            forumTitle = arguments.getString("title");
        }

        if (arguments.containsKey("node_id")) {
            forumNodeId = arguments.getInt("node_id");
        }

        if (arguments.containsKey("can_post_in_forum")) {
            canPostInForum = arguments.getBoolean("can_post_in_forum");
            if (canPostInForum)
                view.showPostButton();
            else
                view.hidePostButton();
        }

        visitorId = view.getVisitorId();
        authToken = view.getAuthToken();
    }

    public int getForumNodeId() {
        return forumNodeId;
    }

    /**
     * Absent keys leave earlier or default values, e.g. an empty bundle on the first call yields a
     * ThreadItem with zero ids, zero date and null strings.
     */
    public void readThreadArguments(Bundle arguments) {
        if (arguments.containsKey("nodeId")) {
            nodeId = arguments.getInt("nodeId");
        }

        if (arguments.containsKey("threadId")) {
            threadId = arguments.getInt("threadId");
        }

        if (arguments.containsKey("replyCount")) {
            replyCount = arguments.getInt("replyCount");
        }

        if (arguments.containsKey("viewCount")) {
            viewCount = arguments.getInt("viewCount");
        }

        if (arguments.containsKey("userId")) {
            userId = arguments.getInt("userId");
        }

        if (arguments.containsKey("title")) {
            threadTitle = arguments.getString("title");
        }

        if (arguments.containsKey("username")) {
            authorName = arguments.getString("username");
        }

        if (arguments.containsKey("avatar")) {
            authorAvatar = arguments.getString("avatar");
        }

        if (arguments.containsKey("sticky")) {
            sticky = arguments.getInt("sticky");
        }

        if (arguments.containsKey("postDate")) {
            postDate = arguments.getLong("postDate");
        }

        // First thing first, create the thread
        thread = new ThreadItem(nodeId, threadId, replyCount, viewCount, userId, threadTitle, authorName, authorAvatar, postDate, sticky, "");
        // The thread is handed to the view and the list refreshed right after it is built; the
        // last constructor argument is always an empty string.
        view.setThread(thread);
        view.refreshList();


    }
}
