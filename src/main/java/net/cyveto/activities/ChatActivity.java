/*
 * Shows one conversation as a list anchored at the bottom with a reply box, and hands all loading
 * and sending to a ConversationPresenter that calls back through the ConversationView methods.
 * onCreate builds the views, asks the presenter for page 1 and attaches an endless-scroll listener
 * that requests later pages. Loaded messages are collected in the activity's own list, which the
 * adapter receives when hideLoading runs, while sent replies go straight to the adapter through
 * addReply. Message text is turned into display markup by a BBCode processor built from the
 * config.xml asset.
 */
package net.cyveto.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.io.IOException;
import java.util.ArrayList;

import net.cyveto.App;
import net.cyveto.adapters.MessageListAdapter;
import net.cyveto.antichat.R;
import net.cyveto.forum.ChatMessage;
import net.cyveto.listeners.EndlessScrollListener;
import net.cyveto.chat.ConversationPresenter;
import net.cyveto.chat.ConversationView;

import org.kefirsf.bb.TextProcessor;

/**
 * Class that uses the {@link ConversationPresenter} to display data.
 * Contains onClick listeners and helper methods to display data.
 *
 */
public class ChatActivity extends AppCompatActivity implements ConversationView {
    private RecyclerView messageList;
    private EditText messageInput;
    private TextView sendButton;
    private MessageListAdapter messageAdapter;
    private ArrayList<ChatMessage> messages;
    private LinearLayoutManager layoutManager;
    private CircularProgressView progressView;
    private ConversationPresenter presenter;
    private TextProcessor textProcessor;

    /**
     * Instantiates the presenter
     */
    private void initPresenter() {
        // Created right after setContentView and before the intent extras are read, because
        // readArguments and loadMessages in onCreate both need it.
        presenter = new ConversationPresenter(this, getBaseContext());
    }

    /**
     * Sets up the scroll listener
     */
    private void setupScrollListener() {
        // setOnScrollListener replaces any listener set before, so calling this again, as the
        // refresh action does, puts a new listener in place of the old one instead of adding a
        // second.
        messageList.setOnScrollListener(new EndlessScrollListener(layoutManager, ChatActivity.this, false) {
            @Override
            public void onLoadMore(int page) {
                // Page numbers come from the listener; page 1 is requested directly in onCreate
                // and on refresh.
                presenter.loadMessages(page, false);
            }
        });
    }

    @Override
    public String formatText(String input) {
        // textProcessor stays null if config.xml failed to open in onCreate.
        return textProcessor.process(input);
    }

    public void showProgress(Boolean visible) {
        // The Boolean is unboxed here, so a null argument throws instead of counting as false.
        if (visible) {
            progressView.setVisibility(View.VISIBLE);
        } else {
            progressView.setVisibility(View.GONE);
        }
    }

    @Override
    public void addReply(ChatMessage toAppend) {
        // Replies are handed to the adapter's own addMessage together with the RecyclerView, not
        // appended to the messages list.
        messageAdapter.addMessage(toAppend, messageList);
    }

    @Override
    public void setTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public void addMessage(ChatMessage message) {
        // Only appends to the backing list; the adapter is not notified, so the rows show up when
        // hideLoading passes the list to updateData.
        messages.add(message);
    }

    @Override
    public void showLoading() {
        // Empties the list and redraws, so rows from an earlier load are gone before new ones are
        // added.
        messages.clear();
        messageAdapter.notifyDataSetChanged();
    }

    @Override
    public void hideLoading() {
        messageAdapter.updateData(getBaseContext(), messages);
        progressView.setVisibility(View.GONE);
        messageList.getLayoutManager().scrollToPosition(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        initPresenter();
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            presenter.readArguments(extras);
        } else {
            Toast.makeText(ChatActivity.this, R.string.an_error_occurred_please_try_again_after_some_time, Toast.LENGTH_SHORT).show();
        }
        messageList = (RecyclerView) findViewById(R.id.messageList);
        messageInput = (EditText) findViewById(R.id.createMessageContainer);
        sendButton = (TextView) findViewById(R.id.createMessageSend);
        progressView = (CircularProgressView) findViewById(R.id.progressView);

        // Must exist before the adapter is built on it; the adapter and addMessage share this one
        // list instance.
        messages = new ArrayList<>();

        layoutManager = new LinearLayoutManager(App.getAppContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Reverse layout puts item 0 at the bottom of the screen and stacks later items above it,
        // so scrolling to position 0 shows the bottom edge.
        layoutManager.setReverseLayout(true);

        messageList.setLayoutManager(layoutManager);
        messageAdapter = new MessageListAdapter(getBaseContext(), messages);
        messageList.setAdapter(messageAdapter);

        progressView.setVisibility(View.VISIBLE);
        presenter.loadMessages(1, false);
        setupScrollListener();

        // The asset is opened after the first load has been requested. Failure is only logged and
        // leaves textProcessor null.
        try {
            textProcessor = org.kefirsf.bb.BBProcessorFactory.getInstance().create(getResources().getAssets().open("config.xml"));
        } catch (IOException e) {
            e.printStackTrace();
        }

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String messageText = String.valueOf(messageInput.getText());

                // Only an empty string is refused; text made only of spaces is still sent.
                if (messageText.length() != 0) {
                    presenter.sendReply(messageText);
                    messageInput.setText("");
                } else {
                    messageInput.setError(getString(R.string.cannot_send_an_empty_message));
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chat, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal = true;

        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            if (item.getItemId() == R.id.action_refresh) {
                progressView.setVisibility(View.VISIBLE);
                // Refresh passes true where onCreate and scrolling pass false, and the scroll
                // listener is then replaced with a new one.
                presenter.loadMessages(1, true);

                setupScrollListener();
            }
            // After refresh is handled the item still goes to the superclass, and its return value
            // becomes the result.
            returnVal = super.onOptionsItemSelected(item);
        }
        return returnVal;
    }
}
