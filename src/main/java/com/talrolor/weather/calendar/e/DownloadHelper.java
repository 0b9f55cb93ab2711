package com.talrolor.weather.calendar.e;

import android.content.Context;
import android.text.TextUtils;

import com.talrolor.weather.calendar.core.App;
import com.talrolor.weather.calendar.utils.PathUtils;

import base.common.util.NameUtils;
import base.common.util.NetworkUtils;
import base.common.util.ToastUtils;

import java.io.File;

/**
 * 自定义下载
 */
public class DownloadHelper {
    public static final String CANCEL_DOWNLOAD_ACTION = "cancelDownload";

    public static void deleteFile(File file) {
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

    public static String getDownloadPath(String url) {
        return new File(PathUtils.getDirectory("download"), NameUtils.toFileName(url)).getAbsolutePath();
    }

    /**
     * Returns silently on empty or non-http(s) URLs; with no network it shows a toast only when
     * showToast is set.
     */
    public static void download(Context context, final String url, String fileName, boolean showToast, DownloadCallback downloadCallback) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return;
        }
        if (!NetworkUtils.isConnected(context)) {
            if (showToast) {
                ToastUtils.show(App.getInstance(), "无网络连接");
                return;
            }
            return;
        }
        // The slash kept by fileNameFromUrl is stripped here, so "/c.apk" becomes "c.apk".
        String replace = fileNameFromUrl(url).replace("/", "");
        if (TextUtils.isEmpty(fileName)) {
            fileName = replace;
        }
    }
}
