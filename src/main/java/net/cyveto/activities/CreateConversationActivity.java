/*
 * Collects recipients, a title and a first message for a new conversation and asks a
 * CreateConversationPresenter to create it, with the presenter reporting back through the
 * CreateConversationView methods. onCreate makes the presenter load credentials, then finds the
 * three input layouts and prefills recipients from an optional username extra. The create button
 * checks all three fields and calls the presenter only when each is non-empty. The screen closes
 * either through returnResult with RESULT_OK or through the Up button with RESULT_CANCELED, and
 * both hide the keyboard first.
 */
package net.cyveto.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import net.cyveto.antichat.R;
import net.cyveto.conversation.CreateConversationPresenter;
import net.cyveto.conversation.CreateConversationView;

/**
 * Class that uses the {@link CreateConversationPresenter} to display data and initiate required actions based
 * on user events.
 * Includes onClick listeners and helper methods to display data.
 *
 */
public class CreateConversationActivity extends AppCompatActivity implements CreateConversationView {
    private TextInputLayout recipientsLayout, titleLayout, messageLayout;
    private String recipients, title, messageText;
    /**
     * Stays null unless the starting intent carries a username extra; an empty value is not
     * written to the recipients field.
     */
    private String username = null;
    private CreateConversationPresenter presenter;

    /**
     * Instantiates the presenter
     */
    private void initPresenter() {
        presenter = new CreateConversationPresenter(this, getBaseContext());
    }

    @Override
    public void returnResult(Intent intent) {
        setResult(RESULT_OK, intent);
        // The keyboard is hidden through the recipients field's window token before finishing, so
        // it does not stay open over the screen that receives the result.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(recipientsLayout.getWindowToken(), 0);
        finish();
    }

    @Override
    public void clearRecipients() {
        recipientsLayout.getEditText().setText("");
    }

    @Override
    public void clearTitle() {
        titleLayout.getEditText().setText("");
    }

    @Override
    public void clearForm() {
        // Together with clearRecipients and clearTitle, this empties all three fields.
        messageLayout.getEditText().setText("");
    }

    @Override
    public String getBaseUrl() {
        return getString(R.string.base_url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_conversation);

        initPresenter();
        // Runs before the layouts are looked up, so the view fields are still null at this point.
        presenter.loadCredentials();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.create_conversation_appbar_title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Bundle extra = getIntent().getExtras();
        if (extra != null && extra.containsKey("username")) {
            username = extra.getString("username");
        }

        recipientsLayout = (TextInputLayout) findViewById(R.id.recipientsEditTextContainer);
        titleLayout = (TextInputLayout) findViewById(R.id.titleEditTextContainer);
        messageLayout = (TextInputLayout) findViewById(R.id.messageEditTextContainer);
        Button createButton = (Button) findViewById(R.id.createConversationButton);

        if (username != null && username.length() != 0) {
            recipientsLayout.getEditText().setText(username);
        }

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recipients = String.valueOf(recipientsLayout.getEditText().getText());
                title = String.valueOf(titleLayout.getEditText().getText());
                messageText = String.valueOf(messageLayout.getEditText().getText());

                // Each field is checked on its own instead of stopping at the first blank one, so
                // every empty field shows its error at once, and setError(null) clears a message
                // left from an earlier tap.
                if (recipients.length() == 0) {
                    recipientsLayout.setError(getString(R.string.field_cannot_be_left_blank));
                } else {
                    recipientsLayout.setError(null);
                }

                if (title.length() == 0) {
                    titleLayout.setError(getString(R.string.field_cannot_be_left_blank));
                } else {
                    titleLayout.setError(null);
                }

                if (messageText.length() == 0) {
                    messageLayout.setError(getString(R.string.field_cannot_be_left_blank));
                } else {
                    messageLayout.setError(null);
                }

                // The decision is read back from the error state set just above; for example, with
                // only the title blank, titleLayout keeps its error and no request is sent.
                if (recipientsLayout.getError() == null && titleLayout.getError() == null && messageLayout.getError() == null) {
                    presenter.createConversation(recipients, title, messageText);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal = true;

        if (item.getItemId() == android.R.id.home) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(recipientsLayout.getWindowToken(), 0);
            // Up returns RESULT_CANCELED without calling the presenter, while any other menu item
            // is left to the superclass.
            setResult(RESULT_CANCELED);
            finish();
        } else {
            returnVal = super.onOptionsItemSelected(item);
        }

        return returnVal;
    }
}
