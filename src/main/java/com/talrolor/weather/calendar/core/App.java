/*
 * Application subclass that sets up process-wide services once at startup and exposes itself
 * through a static instance. onCreate stores the instance and reads the distribution channel. It
 * then starts analytics with that channel, runs startup work and loads festival data. Finally it
 * registers lifecycle callbacks and a web handler and starts a background weather preload.
 * getInstance and getContext return null until onCreate has run, and getResources caps the font
 * scale for every caller that gets resources from the application.
 */
package com.talrolor.weather.calendar.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.multidex.MultiDexApplication;

import com.talrolor.calendar.almanac.month.core.Converter;
import com.talrolor.weather.calendar.main.weater.DbLoader;
import com.talrolor.weather.calendar.provider.FestivalRepository;
import com.talrolor.weather.calendar.provider.OnlineConfigManager;
import com.talrolor.weather.calendar.startup.StartupInitializer;
import com.talrolor.weather.calendar.web.ProtocolWebActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.solnevik.webview.WebHandlerRegistry;

import vendor.analytics.tracker.ActivityTracker;
import vendor.channel.reader.util.ChannelReader;

public class App extends MultiDexApplication {
    
    private String channel;
    /**
     * Set in onCreate; static so callbacks and background threads can reach the application
     * without being handed a context.
     */
    static App instance;

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public void warmUp() {
    }

    private void startWeatherPreload() {
        // Starts a new thread on each call so the database preload does not block onCreate; the
        // thread reads the instance that onCreate set earlier.
        new Thread(() -> DbLoader.preload(App.getInstance())).start();
    }

    private void registerActivityCallbacks() {
        // Only resume and pause events are forwarded to ActivityTracker; the other callbacks do
        // nothing. This is registered after ActivityTracker.init in onCreate.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                ActivityTracker.onResume(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                ActivityTracker.onPause(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public String getChannel() {
        return channel;
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        // Caps text scaling in the shared configuration: a system font scale of 1.3 is rewritten
        // to 1.1, while values at or below 1.1 pass through unchanged.
        if (configuration != null && configuration.fontScale > 1.1F) {
            configuration.fontScale = 1.1F;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first, because the festival reload callback and the preload thread both fetch
        // the app through getInstance.
        instance = this;
        // The channel is read before analytics init and ActivityTracker.init, because both take it
        // as an argument.
        channel = ChannelReader.getChannel(this, "0");

        String appKey = "YOUR_UMENG_APP_KEY";

        //初始化时传入appkey和channel值
        UMConfigure.init(this, appKey,channel,UMConfigure.DEVICE_TYPE_PHONE,"");

        //log开关，如需查看LOG设置为true
        UMConfigure.setLogEnabled(false);
        //分页采集
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

        StartupInitializer.init(this);
        // Loads festival data for the ZH_CN locale now; the online config callback below may force
        // a second load once remote settings arrive.
        FestivalRepository.switchLocale(this, "ZH_CN", false);

        // 在线配置加载完成且结果非空时，重新加载节日数据
        OnlineConfigManager.getInstance().preloadAsync(this, new Converter<Void, Integer>() {
            @Override
            public Void convert(Integer flag) {
                if (flag != null) {
                    FestivalRepository.forceReload(App.getInstance());
                }
                return null;
            }
        });

        ActivityTracker.init(this, channel);
        registerActivityCallbacks();

        WebHandlerRegistry.register("protocol", ProtocolWebActivity.class);
        startWeatherPreload();
    }
}
