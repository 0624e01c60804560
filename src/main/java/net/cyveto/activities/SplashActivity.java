/*
 * The launcher. It shows the app name and a progress spinner while login2.LoginPresenter decides
 * where to go: a notification's extras open their screen directly, a saved session logs in again
 * and opens the first screen, and a failed login sends the user to LoginActivity. Every way out
 * finishes this screen, so Back never returns to it.
 */
package net.cyveto.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import net.cyveto.antichat.R;
import net.cyveto.login2.LoginPresenter;
import net.cyveto.login2.LoginView;
import net.cyveto.utils.Prefs;

public class SplashActivity extends AppCompatActivity implements LoginView {

    private ProgressBar progressBar;
    private LoginPresenter presenter;

    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.splashProgressBar);
    }

    /**
     * The activity itself is the presenter's context, because one notification type starts its
     * screen on that context directly.
     */
    private void initPresenter() {
        presenter = new LoginPresenter(this, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initViews();
        initPresenter();
        presenter.handleNotification(getIntent().getExtras());
    }

    @Override
    public void showScreen(String screen) {
        Intent intent = new Intent(this, WallActivity.class);
        intent.putExtra("activity", screen);
        startActivity(intent);
        finish();
    }

    @Override
    public void showProgress(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void startIntent(Intent intent) {
        startActivity(intent);
        finish();
    }

    @Override
    public void showLoginError() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    public void showNetworkError() {
        hideProgress();
        Toast.makeText(this, R.string.splash_network_error, Toast.LENGTH_LONG).show();
    }

    /**
     * Drops the profile values of the last login; the credentials and the token stay, and the
     * presenter writes the fresh values right after.
     */
    @Override
    public void clearSession() {
        Prefs.remove("avatar");
        Prefs.remove("followerCount");
        Prefs.remove("followingCount");
        Prefs.remove("messageCount");
        Prefs.remove("likeCount");
        Prefs.remove(getString(R.string.IGNORED_LIST));
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }
}
