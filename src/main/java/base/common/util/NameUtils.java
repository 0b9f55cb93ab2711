package base.common.util;

import com.talrolor.weather.calendar.e.DownloadHelper;

/**
 * File names made from strings such as download URLs.
 */
public class NameUtils {

    /**
     * The URL's last path segment without its query, as DownloadHelper works it out, e.g.
     * "https://h/a/app-2.apk?x=1" gives "app-2.apk".
     */
    public static String toFileName(String url) {
        // Slashes are dropped so the name can never point into a subfolder.
        return DownloadHelper.fileNameFromUrl(url).replace("/", "");
    }
}
