// Stand-in for the Umeng common SDK (com.umeng.commonsdk.UMConfigure): analytics set-up that only logs.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        Log.d("UMConfigure", "init channel=" + channel);
    }

    public static void setLogEnabled(boolean enabled) {
    }
}
