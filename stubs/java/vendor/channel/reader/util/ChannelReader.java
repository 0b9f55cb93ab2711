// Stand-in for the APK channel reader (Walle-style ChannelReader): there is no channel block, so it
// answers the default channel.
package vendor.channel.reader.util;

import android.content.Context;

public class ChannelReader {
    public static String getChannel(Context context, String defaultChannel) {
        return defaultChannel;
    }
}
