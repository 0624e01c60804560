/*
 * Signs the user in with a username and password; LoginPresenter does the validation and the
 * network call and answers through the LoginView methods here. A tap on the login button only asks
 * the presenter to validate. submitIfValid starts the login only when neither field shows an
 * error, and it keeps the button unclickable until enableLoginButton turns it back on. openWall
 * moves on to WallActivity, while showLoginResult shows a server message whose OK button opens the
 * returned link in WebBrowserActivity.
 */
package net.cyveto.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import net.cyveto.App;
import net.cyveto.antichat.R;
import net.cyveto.login.LoginPresenter;
import net.cyveto.login.LoginView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This handles authenticating the user ,then the application is shown
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, LoginView {

    private TextView brandingView;
    private EditText usernameField, passwordField;
    private Button loginButton;
    private LoginPresenter presenter;
    /**
     * Filled from the link key of a login response and read later by the dialog's OK button; it
     * keeps its earlier value if the response has no link.
     */
    private String forumLink = "";

    /**
     * This is used to open the website of the developer of the application
     */
    private void openCyveToWebsite() {
        String website = getString(R.string.cyveto_link);
        Intent openLink = new Intent(Intent.ACTION_VIEW);
        openLink.setData(Uri.parse(website));
        startActivity(openLink);
    }

    /**
     * This initializes all the xml components
     */
    private void initViews() {
        Button signUpButton = (Button) findViewById(R.id.loginSignUpButton);
        loginButton = (Button) findViewById(R.id.loginButton);
        usernameField = (EditText) findViewById(R.id.signUpUsernameField);
        passwordField = (EditText) findViewById(R.id.loginPasswordField);
        brandingView = (TextView) findViewById(R.id.cyveToBranding);
        ScrollView loginScrollView = (ScrollView) findViewById(R.id.loginScrollView);

        loginButton.setOnClickListener(this);
        loginScrollView.setOnClickListener(this);
        brandingView.setOnClickListener(this);

        // Branding is hidden unless the enable_branding string resource is exactly true; INVISIBLE
        // keeps its space in the layout.
        if (!"true".equals(getString(R.string.enable_branding))) {
            brandingView.setVisibility(View.INVISIBLE);
        }

        if (signUpButton != null)
            signUpButton.setOnClickListener(this);

        // The sign-up button is removed when the disabled boolean resource is true.
        if (signUpButton != null && getResources().getBoolean(R.bool.disabled)) {
            signUpButton.setVisibility(View.GONE);
        }
    }

    private void initPresenter() {
        presenter = new LoginPresenter(this, getBaseContext());
    }

    @Override
    public String getUsername() {
        return usernameField.getText().toString();
    }

    @Override
    public String getPassword() {
        return passwordField.getText().toString();
    }

    @Override
    public void showLoginResult(JSONObject response) {
        // If message is missing, the JSONException stops the reads, so the dialog shows an empty
        // text and forumLink keeps its previous value; a missing link alone still shows the
        // message.
        String message = "";
        try {
            message = response.getString("message");
            forumLink = response.getString("link");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(getApplicationContext(), WebBrowserActivity.class);
                        intent.putExtra("link", forumLink);
                        startActivity(intent);
                    }
                });

        alertDialog.show();
    }

    @Override
    public void showUsernameError() {
        usernameField.setError(getString(R.string.field_cannot_be_left_blank));
    }

    @Override
    public void showPasswordError() {
        passwordField.setError(getString(R.string.field_cannot_be_left_blank));
    }

    @Override
    public void enableLoginButton() {
        loginButton.setClickable(true);
    }

    @Override
    public void submitIfValid() {
        // Errors set by showUsernameError or showPasswordError block submission, and the button
        // stays unclickable so a second tap cannot start another login while one is running.
        if (usernameField.getError() == null && passwordField.getError() == null) {
            loginButton.setClickable(false);
            presenter.login();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginButton:
                presenter.validateInput();
                break;

            case R.id.cyveToBranding:
                openCyveToWebsite();
                break;

            // A tap on empty space in the scroll view hides the keyboard.
            case R.id.loginScrollView:
                InputMethodManager iMM = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                iMM.hideSoftInputFromWindow(usernameField.getWindowToken(), 0);
                break;

            case R.id.loginSignUpButton:
                startActivity(new Intent(getApplicationContext(), SignUpActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        initPresenter();
    }

    @Override
    public void openWall() {
        // The first_screen string goes along as the activity extra, and finish keeps Back from
        // returning to the login screen.
        Intent intent = new Intent(App.getAppContext(), WallActivity.class);
        intent.putExtra("activity", getString(R.string.first_screen));
        startActivity(intent);
        finish();
    }
}
