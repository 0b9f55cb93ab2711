package com.tencent.map.geolocation;

/**
 * Stand-in for the Tencent location SDK's fix (com.tencent.map.geolocation.TencentLocation):
 * only the members the app reads.
 */
public interface TencentLocation {
    int ERROR_OK = 0;
    int ERROR_UNKNOWN = 404;

    String getProvince();

    String getCity();

    String getDistrict();

    double getLongitude();

    double getLatitude();

    long getTime();

    String getProvider();

    float getSpeed();

    double getAltitude();

    float getBearing();
}
