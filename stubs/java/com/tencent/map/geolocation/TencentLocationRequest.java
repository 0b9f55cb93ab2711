package com.tencent.map.geolocation;

/**
 * Stand-in for the Tencent location SDK's request: takes the settings the app makes; the
 * stand-in manager does not need them.
 */
public class TencentLocationRequest {
    public static final int REQUEST_LEVEL_ADMIN_AREA = 3;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    /**
     * These setters store nothing, unlike the SDK.
     */
    public TencentLocationRequest setRequestLevel(int level) {
        return this;
    }

    public TencentLocationRequest setInterval(long millis) {
        return this;
    }

    public TencentLocationRequest setAllowCache(boolean allow) {
        return this;
    }
}
