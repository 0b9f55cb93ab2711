/*
 * Null-or-empty check for text, delegating to Android's TextUtils.
 */
package lib.common.util;

import android.text.TextUtils;

public class TextHelper {

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }
}
