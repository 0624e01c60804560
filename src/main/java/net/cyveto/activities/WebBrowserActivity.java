/*
 * Shows a web page in a WebView, with the toolbar title taken from the title extra. An explicit
 * link extra is loaded as given; otherwise the link_forum string with node_id appended is used. Up
 * walks back through the WebView history before leaving.
 */
package net.cyveto.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.cyveto.antichat.R;

public class WebBrowserActivity extends AppCompatActivity
{
    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_link_forum);

        // null means there was no link extra; nodeId defaults to 0 and title to empty when their
        // extras are absent.
        String link = null;
        int nodeId = 0;
        String title = "";
        Bundle data = getIntent().getExtras();

        if (data != null)
        {
            if (data.containsKey("node_id"))
            {
                nodeId = data.getInt("node_id");
            }

            if (data.containsKey("title"))
            {
                title = data.getString("title");
            }

            if (data.containsKey("link"))
            {
                link = data.getString("link");
            }
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(title);
        }

        webView = findViewById(R.id.myWebView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Uses a cached copy whenever one exists, even if it has expired, and goes to the network
        // only when there is none.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        settings.setDomStorageEnabled(true);
        settings.setSaveFormData(true);

        if (link == null)
        {
            // For example, with node_id 42 the loaded URL is the link_forum string followed by 42.
            webView.loadUrl(getString(R.string.link_forum) + Integer.toString(nodeId));
        } else
        {
            webView.loadUrl(link);
        }

        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled;
        switch (item.getItemId())
        {
            case android.R.id.home:

                // Up first acts as back within the page history; only when there is no history
                // does it fall back to the activity's Back handling.
                if (webView.canGoBack())
                {
                    webView.goBack();
                } else
                {
                    super.onBackPressed();
                }
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }
}
