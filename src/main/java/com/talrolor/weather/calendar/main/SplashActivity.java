/*
 * Launch screen that holds startup until privacy consent is given, then runs SplashStarter and
 * prepares the splash views. onCreate starts an online config refresh, inflates the layout, and
 * either shows PrivacyDialog or starts SplashStarter directly; agreeing in the dialog stores the
 * flag and then starts it. When SplashStarter calls back, permission state is refreshed and
 * initViews wires the stubs. With ads enabled, initViews also pushes the ad container below the
 * status bar. Coming back to the activity after leaving it (onRestart) counts missing permissions
 * and finishes the screen.
 */
package com.talrolor.weather.calendar.main;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.talrolor.weather.calendar.R;
import com.talrolor.weather.calendar.core.App;
import com.talrolor.weather.calendar.core.Settings;
import com.talrolor.weather.calendar.dialog.PrivacyDialog;
import com.talrolor.weather.calendar.main.weater.LocationProvider;
import com.talrolor.weather.calendar.provider.OnlineConfigManager;
import com.yanzhenjie.permission.AndPermission;

import java.lang.reflect.Field;

public class SplashActivity extends AppCompatActivity {
    public static boolean firstLaunch = true;
    private static final String LOG_TAG = "FuckSplash";
    /**
     * Cached across instances; -1 means not yet measured, and it stays -1 if the lookup fails.
     */
    public static int statusBarHeight = -1;

    /**
     * Read once per instance from preferences; onAgreePrivacy updates both this copy and the
     * stored flag.
     */
    private Boolean agreedPrivacy = Settings.preferences.getBoolean("agree_privacy", false);
    private View clipImageView;
    /**
     * Guards initViews so its lookups run only once per onCreate, which resets this flag.
     */
    private boolean created = false;
    private Animation fadeInAnimation;
    View downloadBar;

    boolean finishWithoutAnimation = false;
    boolean foreground = false;
    boolean loadingAd = false;
    private ViewStub nativeStub;

    private ViewStub normalStub;
    boolean finishing = false;
    private int lastState = -1;
    private ImageView splashImage;
    private ImageView sloganImage;
    private View sloganImageVip;
    View adView = null;
    boolean showingAd = false;
    /**
     * Starts true. It selects the ad container setup in initViews, the fade transition in finish
     * and the blocking of back and home keys.
     */
    boolean adEnabled = true; // 开关
    private View hiddenView;
    private ViewGroup sdkContainer = null;
    private View splashView;
    boolean requested = false;
    private boolean resumed = false;

    /**
     * Reads the framework's internal status_bar_height resource id by reflection, converts it to
     * pixels and caches it in the static field. Any failure returns -1.
     */
    private int getStatusBarHeight() {
        if (statusBarHeight != -1)
            return statusBarHeight;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int resId = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = getResources().getDimensionPixelSize(resId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return statusBarHeight;
    }

    private void finishActivity() {
        finish();
    }

    private void initViews() {
        if (created) return;
        created = true;
        normalStub = findViewById(R.id.stub_splash_normal);
        nativeStub = findViewById(R.id.stub_splash_native);
        adView = findViewById(R.id.a);
        downloadBar = findViewById(R.id.downloadbar);
        findViewById(R.id.clipimageview).setEnabled(adEnabled);

        sloganImage = findViewById(R.id.slogan_image);
        sloganImageVip = findViewById(R.id.slogan_image_vip);
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);

        if (adEnabled) {
            sdkContainer = findViewById(R.id.sdk_container); // 增加顶部margin

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) sdkContainer.getLayoutParams();
            params.topMargin = getStatusBarHeight();
            sdkContainer.setLayoutParams(params);
            System.out.println("开始去请求广告了  111");
            sloganImage.setVisibility(View.INVISIBLE);
            sloganImageVip.setVisibility(View.INVISIBLE);
        }
    }

    private void onAdShown() {
    }

    /**
     * The flag is stored before starting, so a later launch skips the dialog.
     */
    private void onAgreePrivacy(View view) {
        agreedPrivacy = true;
        Settings.preferences.putBoolean("agree_privacy", true);
        startSplash();
    }

    private void onSplashDone() {
        LocationProvider.getInstance().refreshPermissionState();
        initViews();
    }

    private void showPrivacyOrStart(Bundle savedInstanceState) {
        if (!agreedPrivacy) {
            new PrivacyDialog(this, this::onAgreePrivacy).show();
        } else {
            startSplash();
        }
    }

    private void startSplash() {
        new SplashStarter(this, this::onSplashDone).start();
    }

    private void releaseAd() {

    }

    private void showSlogan() {
        if (this.sloganImage != null) {
            this.sloganImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * finishing turns repeat calls into no-ops until onStart clears it. Every branch calls
     * super.finish; only the ad-enabled path without finishWithoutAnimation adds the fade
     * transition.
     */
    @Override
    public void finish() {
        resumed = false;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 600);
        if (finishing) {
            return;
        }
        finishing = true;
        if (finishWithoutAnimation) {
            super.finish();
        } else if (!adEnabled) {
            super.finish();
        } else {
            super.finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * On KitKat and later, sticky immersive mode lets a swipe show the navigation bar for a
     * moment. Older versions fall back to low profile with hidden navigation.
     */
    public void setFullScreen() {
        // 隐藏导航栏
        int option;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            option = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        else {
            option = View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }

        getWindow().getDecorView().setSystemUiVisibility(option);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts the online config refresh before anything is shown.
        OnlineConfigManager.getInstance().refreshAsync(App.getInstance());
        created = false;



        setContentView(R.layout.module_splash_activity);


        clipImageView = findViewById(R.id.clipimageview);
        showPrivacyOrStart(savedInstanceState);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(LOG_TAG, "onDestroy() called");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While ads are enabled, back and home are consumed so the splash can't be dismissed by
        // key. Other keys get the default handling.
        if (!adEnabled) return super.onKeyDown(keyCode, event);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                return true;
            }
            case KeyEvent.KEYCODE_HOME: {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        foreground = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("ktx", "splash  onRestart");
        // Only after consent: each restart with required permissions still missing adds one to the
        // stored denial count. Views are then prepared the same way as in onSplashDone.
        if (agreedPrivacy) {
            if (!AndPermission.hasPermissions(this, SplashStarter.requiredPermissions.getAll()))
                Settings.preferences.putInt("dined_permission_count", Settings.preferences.getInt("dined_permission_count", 0) + 1);
            LocationProvider.getInstance().refreshPermissionState();
            initViews();
        }

        // The splash finishes on every restart, whether or not consent was given.
        finishActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();

        resumed = true;
        foreground = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cleared here so that finish works again after the activity restarts.
        finishing = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        resumed = false;
    }
}
