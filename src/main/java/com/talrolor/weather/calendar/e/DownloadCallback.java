/*
 * Receives download lifecycle events: start, then either the written file or the failure.
 */
package com.talrolor.weather.calendar.e;

import java.io.File;

public interface DownloadCallback {
    /**
     * 结束
     */
    void onSuccess(final File targetFile);
    void onError(Exception e);

    /**
     * 下载开始
     */
    void onStart();
}
