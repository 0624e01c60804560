/*
 * Lists one forum: its child forums first, then its threads, each group under a sticky header.
 * ThreadListPresenter reads the forum from the intent extras and loads pages of ten threads; the
 * scroll listener asks for the next page and a pull to refresh reloads the first one. When the
 * forum allows posting, the button opens CreateThreadActivity, and the thread it returns is put
 * at the top of the list.
 */
package net.cyveto.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;

import java.util.ArrayList;
import java.util.List;

import net.cyveto.adapters.StickyThreadAdapter;
import net.cyveto.antichat.R;
import net.cyveto.forum.ForumNode;
import net.cyveto.forum.ThreadItem;
import net.cyveto.listeners.EndlessScrollListener;
import net.cyveto.threads.ThreadListPresenter;
import net.cyveto.threads.ThreadListView;
import net.cyveto.utils.Prefs;

public class ThreadListActivity extends AppCompatActivity implements ThreadListView {

    /**
     * Request code of CreateThreadActivity, whose RESULT_OK intent describes the new thread.
     */
    private static final int CREATE_THREAD_REQUEST = 1;

    private RecyclerView threadList;
    private SwipeRefreshLayout swipeRefresh;
    private FloatingActionButton postButton;
    private LinearLayoutManager layoutManager;
    private StickyThreadAdapter adapter;
    private List<ForumNode> forums = new ArrayList<>();
    private List<ThreadItem> threads = new ArrayList<>();
    private ThreadListPresenter presenter;

    private void initPresenter() {
        presenter = new ThreadListPresenter(this, getBaseContext());
    }

    /**
     * This initializes all the xml components
     */
    private void initViews() {
        threadList = (RecyclerView) findViewById(R.id.threadListRecyclerView);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.threadListSwipeRefreshLayout);
        postButton = (FloatingActionButton) findViewById(R.id.threadListPostButton);

        layoutManager = new LinearLayoutManager(this);
        threadList.setLayoutManager(layoutManager);
        // The adapter keeps these two lists, so it sees what the presenter adds to them.
        adapter = new StickyThreadAdapter(this, forums, threads);
        threadList.setAdapter(adapter);
        threadList.addItemDecoration(new StickyHeaderDecoration(adapter));

        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.swipeRefreshColor));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.loadThreads(1, true);
                setupScrollListener();
            }
        });

        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ThreadListActivity.this, CreateThreadActivity.class);
                intent.putExtra("forum_id", presenter.getForumNodeId());
                startActivityForResult(intent, CREATE_THREAD_REQUEST);
            }
        });
    }

    /**
     * A new listener on every refresh, so its page count starts over.
     */
    private void setupScrollListener() {
        threadList.setOnScrollListener(new EndlessScrollListener(layoutManager, ThreadListActivity.this, false) {
            @Override
            public void onLoadMore(int page) {
                presenter.loadThreads(page, false);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thread_list);
        initPresenter();
        // The views come first: reading the arguments shows or hides the post button.
        initViews();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            presenter.readForumArguments(extras);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(presenter.getTitle());
        }

        showLoading();
        presenter.loadThreads(1, false);
        setupScrollListener();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CREATE_THREAD_REQUEST && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            presenter.readThreadArguments(data.getExtras());
        }
    }

    /**
     * The forum title, which the adapter passes on to the thread it opens.
     */
    public String getForumTitle() {
        return presenter.getTitle();
    }

    @Override
    public void clearThreads() {
        forums.clear();
        threads.clear();
        adapter.updateThreads(this, threads);
    }

    @Override
    public void showLoading() {
        swipeRefresh.setRefreshing(true);
    }

    @Override
    public void hideLoading() {
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void addThread(ThreadItem thread) {
        threads.add(thread);
    }

    /**
     * Every page carries the child forums again, so a forum already listed is not added twice.
     */
    @Override
    public void addNode(ForumNode node) {
        for (ForumNode forum : forums) {
            if (forum.getNodeId() == node.getNodeId()) {
                return;
            }
        }
        forums.add(node);
    }

    @Override
    public void replaceThreads() {
        adapter.updateThreads(this, threads);
        layoutManager.scrollToPosition(0);
    }

    @Override
    public void refreshList() {
        adapter.updateThreads(this, threads);
    }

    @Override
    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showPostButton() {
        postButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void hidePostButton() {
        postButton.setVisibility(View.GONE);
    }

    /**
     * forum-view takes this as the visitor id: the signed-in user's, 0 for a guest.
     */
    @Override
    public int getVisitorId() {
        return Prefs.getInt("user_id", 0);
    }

    /**
     * forum-view takes this as the token: the stored one, empty for a guest.
     */
    @Override
    public String getAuthToken() {
        return Prefs.getString("auth_token", "");
    }

    /**
     * The thread just created goes to the top of the thread rows, which are scrolled into view.
     */
    @Override
    public void setThread(ThreadItem thread) {
        threads.add(0, thread);
        layoutManager.scrollToPosition(forums.size());
    }
}
