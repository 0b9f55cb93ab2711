/*
 * Downloads an http or https URL to a file in the app's download directory on a background
 * executor, and reports start, success or failure through a DownloadCallback. download checks the
 * URL and connectivity, then hands fetch to the IO executor. fetch reuses one lazily created
 * OkHttpClient and streams the response body straight to disk. Every callback is posted to a
 * separate callback executor, and onStart is queued before the request runs.
 */
package com.talrolor.weather.calendar.e;

import android.content.Context;
import android.text.TextUtils;

import com.talrolor.weather.calendar.core.App;
import com.talrolor.weather.calendar.f.a.FileStorage;
import com.talrolor.weather.calendar.utils.AppExecutors;
import com.talrolor.weather.calendar.utils.NetworkUtils;
import com.talrolor.weather.calendar.utils.ToastUtils;

import base.common.util.NameUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * 自定义下载
 */
public class DownloadHelper {
    public static final String CANCEL_DOWNLOAD_ACTION = "cancelDownload";

    private static OkHttpClient client;

    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    public static String fileNameFromUrl(String url) {
        String res = url;
        if (!TextUtils.isEmpty(url) && url.contains("/")) {
            res = res.substring(res.lastIndexOf("/"));
            if (res.contains("?")) {
                res = res.substring(0, res.indexOf("?"));
            }
        }
        return res;
    }

    /**
     * NameUtils derives the file name from the whole URL, so the same URL always maps to the same
     * path.
     */
    public static String getDownloadPath(String url) {
        return new File(FileStorage.getDirectory("download"), NameUtils.toFileName(url)).getAbsolutePath();
    }

    public static void download(Context context, final String url, String fileName, boolean showToast, DownloadCallback downloadCallback) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return;
        }
        // Without a connection the callback is never invoked; showToast only decides whether the
        // user is told.
        if (!NetworkUtils.isConnected(context)) {
            if (showToast) {
                ToastUtils.show(App.getInstance(), "无网络连接");
                return;
            }
            return;
        }
        String urlFileName = fileNameFromUrl(url).replace("/", "");
        if (TextUtils.isEmpty(fileName)) {
            fileName = urlFileName;
        }
        final File target = new File(getDownloadPath(url));
        AppExecutors.ioExecutor.execute(() -> {
            AppExecutors.callbackExecutor.execute(downloadCallback::onStart);
            try {
                fetch(url, target);
                AppExecutors.callbackExecutor.execute(() -> downloadCallback.onSuccess(target));
            } catch (Exception e) {
                AppExecutors.callbackExecutor.execute(() -> downloadCallback.onError(e));
            }
        });
    }

    /**
     * Synchronized so that concurrent first downloads share a single client.
     */
    private static synchronized OkHttpClient client() {
        if (client == null) client = new OkHttpClient();
        return client;
    }

    private static void fetch(String url, File target) throws IOException {
        try (Response response = client().newCall(new Request.Builder().url(url).build()).execute()) {
            // A non-2xx status becomes an IOException, which download passes to onError.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + url);
            }
            try (BufferedSink sink = Okio.buffer(Okio.sink(target))) {
                sink.writeAll(response.body().source());
            }
        }
    }
}
