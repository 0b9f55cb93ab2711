/*
 * Reads the launch extras once in onCreate: the title and whether its bar shows, whether
 * JavaScript runs, whether Back skips page history, and the address to load. Back walks the web
 * view's history unless exitOnBack is set. onDestroy destroys the web view before the activity
 * itself ends.
 */
package com.talrolor.weather.calendar.web;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.talrolor.weather.calendar.R;

/**
 * The "protocol" web handler: shows the page whose address WebPageLauncher passes.
 */
public class ProtocolWebActivity extends Activity {
    private WebView webView;
    private boolean exitOnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol_web);
        final TextView titleView = findViewById(R.id.web_title);
        webView = findViewById(R.id.web_view);
        String title = getIntent().getStringExtra(WebPageLauncher.EXTRA_TITLE);
        exitOnBack = getIntent().getBooleanExtra(WebPageLauncher.EXTRA_EXIT_ON_BACK, false);
        // The title bar shows unless the launcher turns it off, while exitOnBack and JavaScript
        // stay off unless the launcher turns them on.
        titleView.setVisibility(getIntent().getBooleanExtra(WebPageLauncher.EXTRA_SHOW_TITLE, true) ? View.VISIBLE : View.GONE);
        titleView.setText(title);
        webView.getSettings().setJavaScriptEnabled(getIntent().getBooleanExtra(WebPageLauncher.EXTRA_JAVASCRIPT, false));
        final boolean pageTitle = TextUtils.isEmpty(title);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Without a given title the page's own title is shown.
                if (pageTitle) titleView.setText(view.getTitle());
            }
        });
        // Loading starts only after the client is installed, so onPageFinished also sees the first
        // page.
        webView.loadUrl(getIntent().getStringExtra(WebPageLauncher.EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        // With no history left, Back closes the activity even when exitOnBack is off.
        if (!exitOnBack && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
