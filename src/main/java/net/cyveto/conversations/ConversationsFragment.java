/*
 * Shows the signed-in user's conversations in a paged list filled from a forum API call that
 * returns JSON. onCreateView wires the views and adapter, queues page 1 and installs an
 * endless-scroll listener whose later pages are appended to the same list the adapter holds. A
 * pull-to-refresh reloads page 1 with clearing after a delay. Each response either fills the
 * shared conversations list and switches between the list and the empty text, or shows a toast.
 * The user id and token are read from Prefs once per view creation and sent with every request.
 */
package net.cyveto.conversations;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import net.cyveto.App;
import net.cyveto.activities.WallActivity;
import net.cyveto.adapters.ConversationAdapter;
import net.cyveto.antichat.R;
import net.cyveto.api.ForumApi;
import net.cyveto.forum.MessageItem;
import net.cyveto.listeners.EndlessScrollListener;
import net.cyveto.utils.Prefs;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConversationsFragment extends Fragment {
    private final String logTag = WallActivity.class.getSimpleName();

    private RecyclerView conversationList;
    private LinearLayoutManager layoutManager;
    /**
     * The same list instance is given to the adapter at creation and again on every
     * setConversations call; each load adds to it.
     */
    private ArrayList<MessageItem> conversations;
    private ConversationAdapter adapter;
    private TextView emptyView;
    private SwipeRefreshLayout swipeRefresh;

    private String authToken;
    private ForumApi apiService;
    private int userId;

    private void setupScrollListener() {
        // Each later page reached by scrolling is appended without clearing.
        conversationList.setOnScrollListener(new EndlessScrollListener(layoutManager, getActivity(), false) {
            @Override
            public void onLoadMore(int page) {
                loadConversations(page, false);
            }
        });
    }

    /**
     * Requests 10 conversations for the given page. With clear set to true the page replaces the
     * existing rows; with false it is appended. All UI work happens in the callback.
     */
    private void loadConversations(final int page, Boolean clear) {
        apiService.conversationList(userId, authToken, 10, page).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The spinner stops for any HTTP response, before the body is parsed.
                swipeRefresh.setRefreshing(false);

                if (response.isSuccessful()) {
                    JSONObject jObjResponse;
                    try {
                        jObjResponse = new JSONObject(response.body().string());
                        // Only status 1 fills the list. Any missing JSON field aborts the whole
                        // page, including items not yet added.
                        if (jObjResponse.getInt("status") == 1) {
                            // The list is cleared only when a good response arrives, so stale rows
                            // stay visible until then, and after a failed reload.
                            if (clear) {
                                conversations.clear();
                                ConversationsFragment.this.adapter.notifyDataSetChanged();
                            }
                            JSONArray jArrData = jObjResponse.getJSONObject("data").getJSONArray("conversations");
                            for (int i = 0; i < jArrData.length(); i++) {
                                JSONObject data = jArrData.getJSONObject(i);
                                int conversationId = data.getInt("conversation_id");
                                int userId = data.getInt("user_id");
                                int replyCount = data.getInt("reply_count");
                                String title = data.getString("title");
                                String username = data.getString("username");
                                Long lastMessageDate = data.getLong("last_message_date");
                                String avatar = data.getString("avatar");

                                MessageItem conversation = new MessageItem(avatar, conversationId, replyCount, lastMessageDate, title, userId, username);
                                conversations.add(conversation);
                            }
                            // The empty text depends on the whole accumulated list, so an empty
                            // later page keeps the earlier rows visible.
                            if (conversations.size() != 0) {
                                conversationList.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                            } else {
                                conversationList.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            }

                            ConversationsFragment.this.adapter.setConversations(App.getAppContext(), conversations);

                            // The callback can arrive after the fragment has left its activity,
                            // when getActivity returns null, so the activity calls are guarded.
                            // Progress is hidden only after a status-1 page.
                            if (getActivity() != null)
                                ((WallActivity) getActivity()).setProgressVisible(false);

                        } else if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.error_fetching_conversation_please_try_again_after_some_time, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), R.string.error_fetching_conversation_please_try_again_after_some_time, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    JSONObject jObjError;
                    try {
                        // The error body is expected as {"error":{"message":...}}, and that
                        // message goes straight to a toast. Any other shape is only printed.
                        jObjError = new JSONObject(response.errorBody().string());
                        Log.d(logTag, response.toString());
                        JSONObject errorObject = jObjError.getJSONObject("error");
                        String developerMsg = errorObject.getString("message");
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), developerMsg, Toast.LENGTH_SHORT).show();
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                Log.d(logTag, "Request Failed.");
                swipeRefresh.setRefreshing(false);
                if (getActivity() != null)
                    Toast.makeText(getActivity(), R.string.error_fetching_conversation_please_try_again_after_some_time, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Puts one conversation at the top through the adapter. The spinner is switched on and off
     * around that single call.
     */
    public void addConversation(MessageItem conversation) {
        swipeRefresh.setRefreshing(true);
        adapter.prependConversation(conversation, conversationList);
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The host activity must be a WallActivity, since it is cast to one for the app bar, nav
        // item and title.
        View v = inflater.inflate(R.layout.fragment_conversation_view, container, false);
        ((WallActivity) getActivity()).setAppBarExpanded(false);
        ((WallActivity) getActivity()).setCheckedNavItem(2);
        ((WallActivity) getActivity()).setPageTitle(getString(R.string.conversations_fragment_appbar_title));

        // If no user is stored, 0 and the empty string are the fallbacks, and they are sent as
        // they are.
        userId = Prefs.getInt("user_id", 0);
        authToken = Prefs.getString("auth_token", "");
        apiService = App.getApiService();

        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshConversationLayout);
        conversationList = (RecyclerView) v.findViewById(R.id.conversationRecyclerView);
        // The list must exist before the adapter is built and before loadConversations runs, since
        // both use it.
        conversations = new ArrayList<>();

        layoutManager = new LinearLayoutManager(App.getAppContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        conversationList.setLayoutManager(layoutManager);
        adapter = new ConversationAdapter(App.getAppContext(), conversations);
        conversationList.setAdapter(adapter);
        conversationList.setNestedScrollingEnabled(false);

        emptyView = (TextView) v.findViewById(R.id.noConversationsFoundTextView);

        // The first page appends to the still-empty list, so no clearing is needed.
        loadConversations(1, false);
        setupScrollListener();

        // The spinner is started after the request is queued; its answer, good or failed, stops
        // it.
        swipeRefresh.setRefreshing(true);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.swipeRefreshColor));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh waits 2500 ms, then reloads page 1 with clear set, so the new page
                // replaces the rows when it arrives. It also installs a fresh scroll listener for
                // later pages.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        loadConversations(1, true);
                        setupScrollListener();
                        // The spinner is turned off as soon as the request is queued, not when it
                        // returns.
                        swipeRefresh.setRefreshing(false);
                    }
                }, 2500);
            }
        });
        return v;
    }
}
