/*
 * Shows the user's alerts in a paged list with pull-to-refresh. onCreateView wires the views
 * around one notifications list, requests page 1 and attaches an endless-scroll listener whose
 * onLoadMore fetches later pages into the same list. Each good response parses the alerts, appends
 * those that have a message, switches between the list and the empty-state text, and hands the
 * list to the adapter. A refresh reloads page 1 with clearing and installs a new scroll listener.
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

import okhttp3.ResponseBody;

import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;

import net.cyveto.App;
import net.cyveto.activities.WallActivity;
import net.cyveto.adapters.NotificationListAdapter;
import net.cyveto.antichat.R;
import net.cyveto.api.ForumApi;
import net.cyveto.forum.Notification;
import net.cyveto.listeners.EndlessScrollListener;
import net.cyveto.utils.Prefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsFragment extends Fragment {
    private final String logTag = NotificationsFragment.class.getSimpleName();

    /**
     * Accumulates alerts from every page in arrival order.
     */
    ArrayList<Notification> notifications;
    ForumApi apiService;
    SwipeRefreshLayout swipeRefresh;
    RecyclerView recyclerView;
    int userId;
    String authToken;
    TextView emptyView;
    LinearLayoutManager layoutManager;
    NotificationListAdapter adapter;

    /**
     * setOnScrollListener replaces any earlier listener, so calling this again after a refresh
     * starts over with a new EndlessScrollListener instead of adding a second one.
     */
    private void attachScrollListener() {
        Log.d(logTag, "item count = " + adapter.getItemCount());
        recyclerView.setOnScrollListener(new EndlessScrollListener(layoutManager, getActivity(), false) {
            @Override
            public void onLoadMore(int page) {
                Log.d(logTag, "Load data now");
                loadNotifications(page, false);
            }
        });
    }

    /**
     * The clear flag empties the list only once a good response arrives, so old items stay visible
     * while the request is in flight and after it fails.
     */
    private void loadNotifications(int page, final Boolean clear) {
        // Asks for 10 alerts per page; the page is 1 for the first load and for a refresh, and
        // later numbers come from the scroll listener.
        apiService.alertList(userId, authToken, 10, page).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                // Stopped first so the spinner ends on every response path, good or bad.
                swipeRefresh.setRefreshing(false);
                if (response.isSuccessful()) {
                    try {
                        JSONObject apiResponse = new JSONObject(response.body().string());
                        int status = apiResponse.getInt("status");
                        if (status == 1) {
                            if (clear) {
                                notifications.clear();
                                adapter.notifyDataSetChanged();
                            }
                            JSONObject data = apiResponse.getJSONObject("data");
                            JSONArray notificationArray = data.getJSONArray("alerts");
                            for (int i = 0; i < notificationArray.length(); i++) {
                                JSONObject item = notificationArray.getJSONObject(i);
                                // A missing field throws JSONException and stops the loop: alerts
                                // already added stay in the list, the adapter is not updated, and
                                // an error toast is shown.
                                int id = item.getInt("alert_id");
                                String contentType = item.getString("content_type");
                                String action = item.getString("action");
                                Long eventDate = item.getLong("event_date");
                                JSONObject content = item.getJSONObject("content");
                                String title = item.getString("title");
                                String avatar = item.getString("avatar");
                                Notification notification = new Notification(action, id, content, contentType, eventDate, title, avatar);
                                // Alerts whose message is the text "null" are left out; with 10
                                // alerts of which 2 have such a message, 8 are added.
                                if (!notification.getMessage().equals("null")) {
                                    notifications.add(notification);
                                }
                            }
                            // Checks the whole accumulated list, so an empty later page does not
                            // bring back the empty view.
                            if (notifications.size() != 0) {
                                recyclerView.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            adapter.updateData(App.getAppContext(), notifications);
                            // The fragment may have been detached while the request was in flight,
                            // so each use of the activity in these callbacks is guarded.
                            if (getActivity() != null) {
                                ((WallActivity) getActivity()).setProgressVisible(false);
                            }
                        } else if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.error_fetching_notification, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.error_fetching_notification, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    try {
                        // The error body is read as an object holding error.message; any other
                        // shape ends in the catch with only a stack trace.
                        JSONObject error = new JSONObject(response.errorBody().string());
                        JSONObject errorObj = error.getJSONObject("error");
                        String message = errorObj.getString("message");
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                Log.d(logTag, "Request Failed.");
                swipeRefresh.setRefreshing(false);
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.error_fetching_notification, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_notification_view, container, false);
        ((WallActivity) getActivity()).setAppBarExpanded(false);
        ((WallActivity) getActivity()).setCheckedNavItem(4);
        ((WallActivity) getActivity()).setPageTitle(getString(R.string.notification_view_appbar_title));

//        Setting up views
        userId = Prefs.getInt("user_id", 0);
        // Without stored login values, 0 and an empty string are used and sent as they are.
        authToken = Prefs.getString("auth_token", "");
        apiService = App.getApiService();
        swipeRefresh = (SwipeRefreshLayout) root.findViewById(R.id.swipeRefreshNotificationLayout);
        recyclerView = (RecyclerView) root.findViewById(R.id.notificationRecyclerView);
        emptyView = (TextView) root.findViewById(R.id.noNotificationFoundTextView);
        // Created before the adapter and the first load, since both use it.
        notifications = new ArrayList<Notification>();
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        adapter = new NotificationListAdapter(getActivity(), notifications);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        // The first page is loaded without clearing, as the list is new; the scroll listener
        // attached next fetches the pages after it.
        loadNotifications(1, false);
        attachScrollListener();

//        Setting refresh listener and styles for swipeRefresh
        swipeRefresh.setRefreshing(true);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.swipeRefreshColor));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload starts 2.5 seconds after the pull, on the thread that created the
                // Handler; the spinner is turned off right after the request is queued and again
                // when its response arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Page 1 with clearing, so the list is replaced only once this page comes
                        // back with status 1.
                        loadNotifications(1, true);
                        attachScrollListener();
                        swipeRefresh.setRefreshing(false);
                    }
                }, 2500);
            }
        });
        return root;
    }
}
