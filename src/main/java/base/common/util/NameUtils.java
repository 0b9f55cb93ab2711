package base.common.util;

/**
 * File names made from strings such as download URLs.
 */
public class NameUtils {

    /**
     * The URL's last path segment (query dropped) with characters unsafe in file names replaced
     * by '_', e.g. "https://h/a/app-2.apk?x=1" gives "app-2.apk".
     */
    public static String toFileName(String url) {
        String name = url;
        int query = name.indexOf('?');
        if (query >= 0) name = name.substring(0, query);
        name = name.substring(name.lastIndexOf('/') + 1);
        if (name.isEmpty()) name = Integer.toHexString(url.hashCode());
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
