/*
 * Shows a paged list of recent threads of the kind picked by the "recent" argument, with
 * pull-to-refresh. Each good response from recentPosts carries a search id that is stored and sent
 * with the next page, so later pages continue the same server-side search; a refresh resets it to
 * 0 to start a new one. Threads are appended to one list that is handed to the adapter, and the
 * empty view is shown while that list is empty. An endless-scroll listener asks for later pages,
 * and a refresh reloads page 1 with clearing and a new listener.
 */
package net.cyveto.conversations;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.ResponseBody;

import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;

import net.cyveto.App;
import net.cyveto.activities.WallActivity;
import net.cyveto.adapters.ThreadListAdapter;
import net.cyveto.antichat.R;
import net.cyveto.api.ForumApi;
import net.cyveto.forum.ThreadItem;
import net.cyveto.listeners.EndlessScrollListener;
import net.cyveto.utils.Prefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentPostsFragment extends Fragment {
    /**
     * Taken from the "recent" argument, which selects the kind of listing.
     */
    int recent = 0;
    /**
     * searchId is 0 until the first good response, then holds the value the server last returned.
     */
    int userId, searchId;
    String authToken;
    ForumApi apiService;
    SwipeRefreshLayout swipeRefresh;
    RecyclerView recyclerView;
    ArrayList<ThreadItem> threads;
    ThreadListAdapter adapter;
    TextView emptyView;
    LinearLayoutManager layoutManager;
    private final String logTag = WallActivity.class.getSimpleName();
    /**
     * Number of threads asked for per page.
     */
    private final int pageSize = 10;

    public RecentPostsFragment() {
        // Required empty public constructor
    }

    /**
     * Installing a new listener replaces the old one, so after a refresh paging starts over from a
     * fresh EndlessScrollListener.
     */
    private void attachScrollListener() {
        Log.d(logTag, "item count = " + adapter.getItemCount());
        recyclerView.setOnScrollListener(new EndlessScrollListener(layoutManager, getActivity(), false) {
            @Override
            public void onLoadMore(int page) {
                Log.d(logTag, "Load data now");
                loadRecentThreads(page, false);
            }
        });
    }

    /**
     * page is 1 for the first load and for a refresh; later numbers come from the scroll listener.
     */
    private void loadRecentThreads(final int page, final Boolean clear) {
        // searchId is read when the call is built, so a page requested before the first response
        // arrives goes out with 0.
        apiService.recentPosts(userId, authToken, recent, searchId, pageSize, page).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                // The screen was left while the page was loading.
                if (getActivity() == null) return;
                // Clearing happens in the callback, so the old rows stay visible until the new
                // page arrives, and only when it did arrive.
                if (clear && response.isSuccessful()) {
                    threads.clear();
                    adapter.notifyDataSetChanged();
                }
                // Turned off for every response, whatever its outcome.
                swipeRefresh.setRefreshing(false);
                if (response.isSuccessful()) {
                    try {
                        JSONObject apiResponse = new JSONObject(response.body().string());
                        Log.d(logTag, apiResponse.toString());
                        int status = apiResponse.getInt("status");
                        if (status == 1) {
                            JSONObject data = apiResponse.getJSONObject("data");
                            // Overwritten on each good response; the next page request sends this
                            // value.
                            searchId = data.getInt("search_id");
                            Log.d("recent_test", "received searchId = " + searchId);
                            JSONArray threadsArray = data.getJSONArray("threads");
                            for (int i = 0; i < threadsArray.length(); i++) {
                                JSONObject threadItem = threadsArray.getJSONObject(i);
                                int threadId = threadItem.getInt("thread_id");
                                int nodeId = threadItem.getInt("node_id");
                                int replyCount = threadItem.getInt("reply_count");
                                int viewCount = threadItem.getInt("view_count");
                                int authorId = threadItem.getInt("user_id");
                                int sticky = threadItem.getInt("sticky");
                                String threadTitle = threadItem.getString("title");
                                String lastReplyUserName = threadItem.getString("username");
                                String lastReplyAvatar = threadItem.getString("avatar");
                                // Any missing field among these throws JSONException and ends the
                                // loop in the catch; threads added before it stay in the list.
                                Long lastPostDate = threadItem.getLong("last_post_date");
                                String prefix = threadItem.getString("prefix");
                                ThreadItem thread = new ThreadItem(nodeId, threadId, replyCount, viewCount, authorId, threadTitle,
                                        lastReplyUserName, lastReplyAvatar, lastPostDate, sticky, prefix);
                                // A missing or JSON-null thread_read_date is stored as 0,
                                // otherwise the long value is kept as a Double.
                                if (threadItem.has("thread_read_date") && !threadItem.isNull("thread_read_date")) {
                                    thread.setThreadReadDate(Double.valueOf(threadItem.getLong("thread_read_date")));
                                    threads.add(thread);
                                } else {
                                    thread.setThreadReadDate(Double.valueOf(0));
                                    threads.add(thread);
                                }
                            }
                            // The whole accumulated list is passed each time, and the adapter is
                            // then told the data changed.
                            adapter.updateData(threads, App.getAppContext());
                            adapter.notifyDataSetChanged();
                            // Judged on the whole list, so an empty later page keeps the existing
                            // rows visible.
                            if (threads.size() != 0) {
                                recyclerView.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            ((WallActivity) getActivity()).setProgressVisible(false);
                        } else {
                            Toast.makeText(getActivity(), R.string.error_fetching_notification, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        JSONObject error = new JSONObject(response.errorBody().string());
                        JSONObject errorObj = error.getJSONObject("error");
                        String message = errorObj.getString("message");
                        // An error equal to the no_results_found_error string only hides the
                        // progress indicator, so an empty listing shows no toast; any other
                        // message is logged and shown.
                        if (message.equals(getString(R.string.no_results_found_error))) {
                            ((WallActivity) getActivity()).setProgressVisible(false);
                        } else {
                            Log.d(logTag, "error : " + message);
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                swipeRefresh.setRefreshing(false);
                t.printStackTrace();
                Log.d(logTag, "Request Failed.");
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_recent_posts, container, false);
        // Arguments must be set by whoever creates this fragment; a missing "recent" key gives 0.
        recent = getArguments().getInt("recent", 0);
        userId = Prefs.getInt("user_id", 0);
        authToken = Prefs.getString("auth_token", "");
        // Starts with no search, so the first call opens a new one.
        searchId = 0;
        apiService = App.getApiService();
        swipeRefresh = (SwipeRefreshLayout) root.findViewById(R.id.swipeRefreshRecentPostsLayout);
        recyclerView = (RecyclerView) root.findViewById(R.id.recentPostsRecyclerView);
        emptyView = (TextView) root.findViewById(R.id.noRecentPostsView);
        threads = new ArrayList<ThreadItem>();
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        adapter = new ThreadListAdapter(threads, getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        // The first load does not clear, as the list was just created.
        loadRecentThreads(1, false);
        attachScrollListener();

//        Setting refresh listener and styles for swipeRefresh
        swipeRefresh.setRefreshing(true);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reset before the reload so page 1 starts a new search instead of continuing the
                // old one.
                searchId = 0;
                loadRecentThreads(1, true);
                attachScrollListener();
                // Hides the spinner at once; it is turned off again when the response arrives.
                swipeRefresh.setRefreshing(false);
            }
        });
        return root;
    }
}
