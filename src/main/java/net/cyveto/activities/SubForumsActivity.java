/*
 * Lists the nodes of a category. They come as the JSON array in the sub_category_json_array
 * extra, shaped like the children of the forums response, and are parsed the way
 * ForumListFragment parses them; ForumListAdapter2 opens a forum's threads or a category's own
 * sub-forums.
 */
package net.cyveto.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.cyveto.adapters.ForumListAdapter2;
import net.cyveto.antichat.R;
import net.cyveto.forum.ForumNode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubForumsActivity extends AppCompatActivity {

    private RecyclerView forumList;
    private ForumListAdapter2 adapter;
    private List<ForumNode> forums = new ArrayList<>();

    /**
     * Only Category and LinkForum nodes keep their children, as the JSON the next
     * SubForumsActivity reads; a Forum keeps whether threads may be posted in it.
     */
    private void parseForums(String json) throws JSONException {
        JSONArray nodes = new JSONArray(json);
        for (int i = 0; i < nodes.length(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            String title = node.getString("title"), nodeTypeId = node.getString("node_type_id");
            int nodeId = node.getInt("node_id"), parentNodeId = node.getInt("parent_node_id");
            Long lastPostDate = null;
            if (!node.isNull("last_post_date")) {
                lastPostDate = node.getLong("last_post_date");
            }
            JSONArray children = node.optJSONArray("children");
            if (!nodeTypeId.equals("Forum") && children != null) {
                forums.add(new ForumNode(title, nodeTypeId, children.toString(), lastPostDate, nodeId, parentNodeId));
            } else {
                Boolean canPostThread = false;
                if (!node.isNull("can_post_in_forum")) {
                    canPostThread = node.getBoolean("can_post_in_forum");
                }
                forums.add(new ForumNode(title, nodeTypeId, lastPostDate, nodeId, parentNodeId, canPostThread));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_forums);

        Bundle extras = getIntent().getExtras();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (extras != null) {
                getSupportActionBar().setTitle(extras.getString("title"));
            }
        }

        forumList = (RecyclerView) findViewById(R.id.subForumsRecyclerView);
        forumList.setLayoutManager(new LinearLayoutManager(this));

        // A missing or unreadable array leaves the list empty and tells the user.
        String json = extras != null ? extras.getString("sub_category_json_array") : null;
        boolean parsed = false;
        if (json != null) {
            try {
                parseForums(json);
                parsed = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!parsed) {
            Toast.makeText(this, R.string.error_fetching_forums, Toast.LENGTH_SHORT).show();
        }

        adapter = new ForumListAdapter2(forums, this);
        forumList.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
