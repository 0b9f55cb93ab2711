/*
 * Makes sure a notification channel exists and returns the id callers should post to. An existing
 * channel with that id is reused as it is. Otherwise the old "alarm" channel is removed, and
 * either the quiet "static" channel or the default push channel is created.
 */
package com.talrolor.weather.calendar.e;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;

import com.talrolor.weather.calendar.core.App;

public class NotificationChannels {
    /**
     * 已存在的channel直接返回其id，否则创建新的channel
     */
    public static String createChannel(String channelName) {
        NotificationManager notificationManager = App.getInstance().getSystemService(NotificationManager.class);
        // Without the service, the requested name is returned unchanged.
        if(notificationManager == null)
            return channelName;
        NotificationChannel channel = notificationManager.getNotificationChannel(channelName);
        if (channel != null)
            return channel.getId();

        // 删除旧的alarm channel
        notificationManager.deleteNotificationChannel("alarm");

        if ("static".equalsIgnoreCase(channelName)) {
            NotificationChannel newChannel = new NotificationChannel(channelName, "通知栏插件", NotificationManager.IMPORTANCE_LOW);
            newChannel.setDescription("提供快捷黄历及天气信息");
            newChannel.setSound(null, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            newChannel.enableVibration(false);
            newChannel.enableLights(false);
            newChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(newChannel);
        } else {
            // Any name other than "static" is replaced by "upush_default", so the return value can
            // differ from the argument. A later call with the original name finds no channel under
            // it and goes through creation again.
            NotificationChannel newChannel = new NotificationChannel(channelName = "upush_default", "推送消息",
                    NotificationManager.IMPORTANCE_DEFAULT);
            newChannel.setDescription("相关喜好推送");
            notificationManager.createNotificationChannel(newChannel);
        }

        return channelName;
    }
}
