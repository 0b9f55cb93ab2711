/*
 * A single shared manager answers each update request from a fix in a system property and keeps
 * the last fix for getLastKnownLocation.
 */
package com.tencent.map.geolocation;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Tencent location SDK's manager, playing the location device. The fix comes
 * from the Java system property "location.fix" = "province,city,district,lng,lat"
 * (e.g. "广东,广州,天河,113.33,23.13"); it is delivered to the listener at once when updates are
 * requested. Without the property the listener gets ERROR_UNKNOWN and no fix.
 */
public class TencentLocationManager {
    public static final String FIX_PROPERTY = "location.fix";
    private static final String TAG = "TencentLocationStub";
    private static TencentLocationManager instance;

    private TencentLocation lastKnown;

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentLocationManager();
        }
        return instance;
    }

    public int requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener) {
        TencentLocation fix = readFix();
        if (fix == null) {
            Log.i(TAG, "no location fix set (" + FIX_PROPERTY + ")");
            listener.onLocationChanged(null, TencentLocation.ERROR_UNKNOWN, "no fix");
        } else {
            lastKnown = fix;
            listener.onLocationChanged(fix, TencentLocation.ERROR_OK, "OK");
        }
        return 0;
    }

    /**
     * Empty in this stub, unlike the SDK, where this stops updates to that listener.
     */
    public void removeUpdates(TencentLocationListener listener) {
    }

    public TencentLocation getLastKnownLocation() {
        return lastKnown;
    }

    private static TencentLocation readFix() {
        String value = System.getProperty(FIX_PROPERTY);
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        final String[] parts = value.split(",");
        if (parts.length < 5) {
            return null;
        }
        final long time = System.currentTimeMillis();
        return new TencentLocation() {
            public String getProvince() { return parts[0].trim(); }
            public String getCity() { return parts[1].trim(); }
            public String getDistrict() { return parts[2].trim(); }
            public double getLongitude() { return Double.parseDouble(parts[3].trim()); }
            public double getLatitude() { return Double.parseDouble(parts[4].trim()); }
            public long getTime() { return time; }
            public String getProvider() { return "network"; }
            public float getSpeed() { return 0f; }
            public double getAltitude() { return 0d; }
            public float getBearing() { return 0f; }
        };
    }
}
