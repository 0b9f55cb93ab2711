/*
 * Turns on JavaScript and installs a client that decides how tapped links are handled from the
 * adMode flag of the view's WebController. With adMode off the view loads links itself. With
 * adMode on, each link goes out as an ACTION_VIEW intent and the view stays on its page.
 */
package com.talrolor.weather.calendar.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A plain web view for one page; its controller's ad mode opens tapped links outside the view.
 */
public class SingleWebComponent extends WebView {
    protected final WebController webController = new WebController();

    public SingleWebComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets the WebView load the URL in place.
                if (!webController.adMode) return false;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(request.getUrl().toString()));
                // The view's context need not be an activity, and starting an activity from a
                // non-activity context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                return true;
            }
        });
    }

    public static class WebController {
        boolean adMode = false;

        public void setAdMode(boolean adMode) {
            this.adMode = adMode;
        }
    }
}
