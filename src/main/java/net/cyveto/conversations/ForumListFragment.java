/*
 * Shows the forum tree as an expandable list: each top-level "Category" node from the forums call
 * becomes a group, and its Forum, Category and LinkForum children become the rows under it.
 * onCreateView reads the login values from Prefs, creates empty collections, wires the views and
 * starts loadForums. The loadForums callback fills categoryNames and forumsByCategory, builds the
 * adapter from them and expands every group. The click listener reads the same two collections by
 * group and child position, so they must stay in step with what the adapter was given. Tapping a
 * row opens the thread list, the sub-forum screen or the web browser, depending on the node type.
 */
package net.cyveto.conversations;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import okhttp3.ResponseBody;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.cyveto.App;
import net.cyveto.activities.SubForumsActivity;
import net.cyveto.activities.ThreadListActivity;
import net.cyveto.activities.WallActivity;
import net.cyveto.activities.WebBrowserActivity;
import net.cyveto.adapters.ForumListAdapter;
import net.cyveto.antichat.R;
import net.cyveto.api.ForumApi;
import net.cyveto.forum.ForumNode;
import net.cyveto.utils.AnimatedExpandableListView;
import net.cyveto.utils.Prefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumListFragment extends Fragment {
    /**
     * Rows per group, keyed by category title. If two categories share a title, the second list
     * replaces the first here while the title is added to categoryNames twice, so both group
     * positions resolve to the later list in the click listener.
     */
    HashMap<String, List<ForumNode>> forumsByCategory;
    /**
     * Group titles in server order; the list view's group position is an index into this list.
     */
    List<String> categoryNames;
    ForumApi apiService;
    AnimatedExpandableListView listView;
    ForumListAdapter adapter;
    int userId;
    /**
     * selectedNode holds the node last built while parsing; clickedNode holds the row last tapped.
     */
    ForumNode selectedNode, clickedNode;
    String authToken;
    /**
     * Every Category and LinkForum child met while parsing, across all groups, in arrival order;
     * it is passed whole to the thread list when a Forum row is tapped.
     */
    JSONArray subCategoryJson;
    CircularProgressView progressView;
    private final String logTag = WallActivity.class.getSimpleName();

    /**
     * Fetches the forum tree and, on a good response, fills the shared collections and shows the
     * list. Titles are appended to categoryNames, which onCreateView creates fresh and which is
     * not emptied here.
     */
    private void loadForums() {
        apiService.forums(userId, userId, authToken).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                // Reset before any parsing, so after a rejected or unreadable response it is an
                // empty array rather than the earlier content.
                subCategoryJson = new JSONArray();
                if (response.isSuccessful()) {
                    try {
                        JSONObject apiResponse = new JSONObject(response.body().string());
                        int status = apiResponse.getInt("status");
                        // Any status other than 1 is treated as a refusal, and only a toast is
                        // shown.
                        if (status == 1) {
                            JSONArray responseData = apiResponse.getJSONArray("data");
                            for (int i = 0; i < responseData.length(); i++) {
                                List<ForumNode> forumNodes = new ArrayList<ForumNode>();
                                JSONObject category = responseData.getJSONObject(i);
                                // Top-level entries of any other type are skipped and give no
                                // group.
                                if (category.getString("node_type_id").equals("Category")) {
                                    String categoryName = category.getString("title");
                                    categoryNames.add(categoryName);
                                    JSONArray children = category.getJSONArray("children");
                                    for (int j = 0; j < children.length(); j++) {
                                        JSONObject child = children.getJSONObject(j);
                                        // Children of other types are dropped, so a group can end
                                        // up with no rows.
                                        if (child.getString("node_type_id").equals("Forum")
                                                || child.getString("node_type_id").equals("Category")
                                                || child.getString("node_type_id").equals("LinkForum")) {
                                            JSONArray subCategory = null;
                                            // Category and LinkForum children carry their own
                                            // children, kept in the node as a JSON string and also
                                            // collected into subCategoryJson; a Forum leaves
                                            // subCategory null. A missing "children" array throws
                                            // JSONException, which ends the whole parse in the
                                            // catch below before the adapter is set.
                                            if (child.getString("node_type_id").equals("Category")) {
                                                subCategoryJson.put(child);
                                                subCategory = child.getJSONArray("children");
                                            } else if (child.getString("node_type_id").equals("LinkForum")) {
                                                subCategoryJson.put(child);
                                                subCategory = child.getJSONArray("children");
                                            }
                                            String title = child.getString("title"), nodeTypeId = child.getString("node_type_id");
                                            int nodeId = child.getInt("node_id"), parentNodeId = child.getInt("parent_node_id");
                                            Boolean canPostThread = false, showItemInList = true;
                                            // Stays null when the field is absent.
                                            Long lastPostDate = null;
                                            if (child.has("last_post_date")) {
                                                lastPostDate = child.getLong("last_post_date");
                                            }
                                            if (nodeTypeId.equals("Forum")) {
                                                // isNull is also true for a missing key, so an
                                                // absent or JSON-null can_post_in_forum leaves
                                                // canPostThread false; only Forum nodes read this
                                                // flag.
                                                if (!child.isNull("can_post_in_forum")) {
                                                    canPostThread = child.getBoolean("can_post_in_forum");
                                                }
                                                showItemInList = true;
                                            }
                                            // For example, a Forum child with can_post_in_forum
                                            // true becomes a node with the posting flag set and no
                                            // children string, while a LinkForum child becomes a
                                            // node holding its children array as text.
                                            if (subCategory != null) {
                                                selectedNode = new ForumNode(title, nodeTypeId, subCategory.toString(), lastPostDate, nodeId, parentNodeId);
                                            } else {
                                                selectedNode = new ForumNode(title, nodeTypeId, lastPostDate, nodeId, parentNodeId, canPostThread);
                                            }
                                            if (showItemInList) {
                                                forumNodes.add(selectedNode);
                                            }
                                        }
                                    }
                                    // Stored even when empty, so each title added to categoryNames
                                    // above has an entry in the map.
                                    forumsByCategory.put(categoryName, forumNodes);
                                }
                            }
                            // The adapter is built only after every group is parsed; expanding
                            // before setAdapter would have no groups to expand.
                            adapter = new ForumListAdapter(getActivity(), categoryNames, forumsByCategory);
                            listView.setAdapter(adapter);
                            // Opens every group at first display; with three categories, groups 0,
                            // 1 and 2 are expanded.
                            for (int i = 0; i < categoryNames.size(); i++) {
                                listView.expandGroup(i);
                            }
                            // The spinner is swapped for the list only on this path.
                            progressView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(getActivity(), R.string.error_fetching_forums, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The error body is read as an object holding error.message; any other shape
                    // ends in the catch with only a stack trace.
                    try {
                        // The server's error message is shown, and the spinner hidden.
                        JSONObject errorObj = new JSONObject(response.errorBody().string());
                        Log.d(logTag, response.toString());
                        String message = errorObj.getJSONObject("error").getString("message");
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        progressView.setVisibility(View.GONE);
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                // A network failure is only logged; no message reaches the user.
                t.printStackTrace();
                Log.d(logTag, "Request Failed.");
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a WallActivity, since the casts below depend on it.
        View root = inflater.inflate(R.layout.fragment_forum_view, container, false);
        ((WallActivity) getActivity()).setAppBarExpanded(false);
        ((WallActivity) getActivity()).setCheckedNavItem(1);
        ((WallActivity) getActivity()).setPageTitle(getString(R.string.forums));
        // Without stored login values, 0 and an empty string are used and sent as they are.
        userId = Prefs.getInt("user_id", 0);
        authToken = Prefs.getString("auth_token", "");
        apiService = App.getApiService();
        progressView = (CircularProgressView) root.findViewById(R.id.progressView);
        progressView.setVisibility(View.VISIBLE);
        listView = (AnimatedExpandableListView) root.findViewById(R.id.forumList);
        // Created before loadForums, because its callback appends to them.
        categoryNames = new ArrayList<String>();
        forumsByCategory = new HashMap<String, List<ForumNode>>();
        // The request runs asynchronously; the listeners below are attached before any data
        // arrives and have no rows to react to until the adapter is set.
        loadForums();
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                // Looks up the tapped node through the same collections given to the adapter, so
                // positions line up; group 1, child 2 takes the title at categoryNames index 1 and
                // the third node stored under it.
                clickedNode = forumsByCategory.get(categoryNames.get(groupPosition)).get(childPosition);
                if (clickedNode.getNodeTypeId().equals("Forum")) {
                    Intent threadListIntent = new Intent(App.getAppContext(), ThreadListActivity.class);
                    threadListIntent.putExtra("node_id", clickedNode.getNodeId());
                    threadListIntent.putExtra("title", clickedNode.getTitle());
                    threadListIntent.putExtra("parent_node_id", clickedNode.getParentNodeId());
                    threadListIntent.putExtra("can_post_in_forum", clickedNode.getCanPostInForum());
                    // A Forum row passes every Category and LinkForum node gathered from the whole
                    // tree, not only those of its own group.
                    threadListIntent.putExtra("sub_category_json_array", subCategoryJson.toString());
                    getActivity().startActivity(threadListIntent);
                } else if (clickedNode.getNodeTypeId().equals("Category")) {
                    Intent subForumListIntent = new Intent(App.getAppContext(), SubForumsActivity.class);
                    subForumListIntent.putExtra("node_id", clickedNode.getNodeId());
                    subForumListIntent.putExtra("title", clickedNode.getTitle());
                    subForumListIntent.putExtra("parent_node_id", clickedNode.getParentNodeId());
                    // A Category row passes only its own children, as stored in its node.
                    subForumListIntent.putExtra("sub_category_json_array", clickedNode.getSubCategoryJsonArray());
                    getActivity().startActivity(subForumListIntent);
                } else if (clickedNode.getNodeTypeId().equals("LinkForum")) {
                    Intent webBrowserIntent = new Intent(App.getAppContext(), WebBrowserActivity.class);
                    webBrowserIntent.putExtra("node_id", clickedNode.getNodeId());
                    webBrowserIntent.putExtra("title", clickedNode.getTitle());
                    getActivity().startActivity(webBrowserIntent);
                } else {
                    Toast.makeText(getActivity(), R.string.an_error_occurred_please_try_again_after_some_time, Toast.LENGTH_SHORT).show();
                }
                // Returning false leaves the click unconsumed, so the list's default child-click
                // handling still runs.
                return false;
            }
        });
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true below consumes the click, so the list's own toggle does not run
                // as well and only the animated expand or collapse happens.
                if (listView.isGroupExpanded(groupPosition)) {
                    listView.collapseGroupWithAnimation(groupPosition);
                } else {
                    listView.expandGroupWithAnimation(groupPosition);
                }
                return true;
            }
        });
        return root;
    }
}
