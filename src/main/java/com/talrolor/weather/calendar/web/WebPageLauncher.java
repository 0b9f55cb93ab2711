package com.talrolor.weather.calendar.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.solnevik.webview.WebHandlerRegistry;

/**
 * Opens a web page in the activity registered as the "protocol" web handler.
 */
public class WebPageLauncher {
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_EXIT_ON_BACK = "exitOnBack";
    public static final String EXTRA_SHOW_TITLE = "showTitle";
    public static final String EXTRA_JAVASCRIPT = "javaScript";

    private final Context context;
    /**
     * One Intent is reused, so calling open again overwrites the previous extras.
     */
    private final Intent intent = new Intent();

    private WebPageLauncher(Context context) {
        this.context = context;
    }

    public static WebPageLauncher from(Context context) {
        return new WebPageLauncher(context);
    }

    /**
     * exitOnBack: Back closes the page at once instead of going back through its history;
     * showTitle: shows the title bar; javaScript: lets the page run JavaScript.
     */
    public WebPageLauncher open(String url, String title, boolean exitOnBack, boolean showTitle, boolean javaScript) {
        intent.putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_EXIT_ON_BACK, exitOnBack)
                .putExtra(EXTRA_SHOW_TITLE, showTitle)
                .putExtra(EXTRA_JAVASCRIPT, javaScript);
        return this;
    }

    public void launch() {
        // The handler class is looked up only when launch runs, so it must be registered by then.
        intent.setClass(context, WebHandlerRegistry.get("protocol"));
        if (!(context instanceof Activity)) {
            // Starting from a context that is not an Activity needs NEW_TASK, or Android throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
