/*
 * Finds the city code used to fetch weather, either through an observable LiveData or through the
 * blocking resolveCityCode. permissionState feeds a switchMap that builds a fresh LocationLiveData
 * on each permission change. When observed, that LiveData posts the cached code at once, then asks
 * the Tencent location service for a fix. It maps the province, city and district to a code
 * through CityDao or a coordinate query, and otherwise falls back to an IP-based service and a
 * backup URL. Each code found is saved in WeatherCache under CACHE_KEY_LOCATION with the save time
 * and a source of "gps" or "net".
 */
package com.talrolor.weather.calendar.main.weater;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.talrolor.weather.calendar.net.ApiResponse;
import com.talrolor.weather.calendar.net.ApiResult;
import com.talrolor.weather.calendar.net.WeatherApi;
import com.talrolor.weather.calendar.core.App;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.yanzhenjie.permission.AndPermission;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class LocationProvider {
    public static final String CITY_BY_IP_URL = "http://api.example/CttApi/GetCcByIp";
    public static final String BACKUP_CITY_URL = "http://61.4.185.48:81/g/";
    /**
     * Returned by getCachedCityCode when nothing is cached and an empty result is not allowed.
     */
    private static final String DEFAULT_CITY_CODE = "101010100";
    public static final String CACHE_KEY_LOCATION = "WEATHER_LOCATION";

    /**
     * Emits city codes for one permission state. Values are sent with postValue because they are
     * produced on background threads.
     */
    static class LocationLiveData extends LiveData<String> {
        private static final String TAG = "LocationLiveData";

        /**
         * Written by the Tencent listener and read by the waiting thread, hence the atomic
         * reference.
         */
        private final AtomicReference<TencentLocation> lastLocation = new AtomicReference<>();
        private TencentLocationListener locationListener;
        private static final boolean DEBUG = false;

        private void stopUpdates() {
            if (locationListener != null) {
                TencentLocationManager.getInstance(App.getInstance()).removeUpdates(locationListener);
            }
        }

        //处理定位结果
        private void onLocationResolved(TencentLocation location) {
            // Called only from the waiting thread started in startLocating, so the blocking name,
            // coordinate and IP lookups below stay off the main thread. A null location, or one
            // whose code cannot be found, drops to the IP and backup lookups.
            if (location == null) {
                requestCityFallback();
            } else {
                toAndroidLocation(location);

                String cityCode = LocationProvider.cityCodeFromLocation(location);

                if (!TextUtils.isEmpty(cityCode)) {
                    //成功定位到城市
                    saveCityCode(cityCode, true);
                    postCity(cityCode);
                } else {
                    requestCityFallback();
                }
            }

        }


        //通过备用方式请求城市
        private void requestCityFallback() {
            String cityCode = getCityCodeFallback();
            // Only an all-digit code is saved and posted. Otherwise nothing is posted, and
            // observers keep any cached value that onActive already sent.
            if (!TextUtils.isEmpty(cityCode) && TextUtils.isDigitsOnly(cityCode)) {
                saveCityCode(cityCode, false);
                postCity(cityCode);
            }
        }


        // 初始化地图获取地理位置。
        private void startLocating() {
            // Removes the previous listener before the field is replaced, so the earlier
            // registration is not left active.
            stopUpdates();
            final CountDownLatch latch = new CountDownLatch(1);

            TencentLocationRequest request = TencentLocationRequest.create();
            // The admin-area level asks for province, city and district names, which
            // cityCodeFromLocation uses for its lookup.
            request.setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_ADMIN_AREA);
            request.setInterval(1000);
            request.setAllowCache(true);

            // Clears a fix left by an earlier attempt, so the waiting thread sees only this
            // attempt's result.
            lastLocation.set(null);

            locationListener = new TencentLocationListener() {
                @Override
                public void onLocationChanged(TencentLocation location, int error, String reason) {
                    // Only the first successful fix is taken. It stops updates and releases the
                    // latch, so the waiting thread need not wait the full 3 seconds.
                    if (error == TencentLocation.ERROR_OK && location != null) {
                        lastLocation.set(location);
                        stopUpdates();
                        latch.countDown();
                    }
                }

                @Override
                public void onStatusUpdate(String name, int status, String desc) {
                }
            };

            TencentLocationManager.getInstance(App.getInstance()).requestLocationUpdates(request,
                    locationListener);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Waits at most 3 seconds for a fix. A timeout or an interrupt falls
                        // through to the last known fix below.
                        latch.await(3, TimeUnit.SECONDS);
                    } catch (InterruptedException ignored) {
                        // intended empty.
                    }

                    // Stops updates in case no fix arrived in time.
                    stopUpdates();

                    TencentLocation location = lastLocation.get();
                    if (location == null) {
                        // Accepts the service's last known fix only if it is less than 60 minutes
                        // old.
                        location = getLastKnownLocation(60);
                    }

                    if (location != null) {
                        onLocationResolved(location);
                    } else {
                        requestCityFallback();
                    }

                }
            }).start();
        }


        private void postCity(String cityCode) {
            postValue(cityCode);
        }

        @Override
        protected void onActive() {
            WeatherCache.CacheEntry<String> cache = WeatherCache.getEntryFromJson(CACHE_KEY_LOCATION);
            // The cached code counts as GPS-sourced only when its source is "gps"; codes from the
            // IP lookups are saved as "net".
            boolean fromGPS = cache != null && "gps".equalsIgnoreCase(cache.source);
            if (cache != null && !TextUtils.isEmpty(cache.value)) {
                postCity(cache.value);
            }

            if (LocationProvider.hasLocationPermission(App.getInstance())) {
                // A gps-sourced code less than 30 minutes old skips a new location attempt, unless
                // the user asked to locate.
                if (getInstance().forceRefresh || !fromGPS || cache.isOlderThan(TimeUnit.MINUTES.toMillis(30))) {
                    getInstance().forceRefresh = false;
                    try {
                        // Throwables from the location service are ignored, and the cached code
                        // already posted stays as the value.
                        startLocating();
                    } catch (Throwable ignored) {
                    }
                }
            } else {
                //没有定位权限，使用网络获取
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        requestCityFallback();
                    }
                }).start();
            }
        }

        @Override
        protected void onInactive() {
            // Stops location updates once no observer is active. A pending fix is then lost, and
            // the waiting thread falls back after its timeout.
            stopUpdates();
        }
    }

    /**
     * 如果获取到的城市为空的话，返回默认城市代码；或者 allowEmpty 时返回 “”；
     */
    public static String getCachedCityCode(boolean allowEmpty) {
        // Reads only the cache and makes no network call.
        WeatherCache.CacheEntry<String> cache = WeatherCache.getEntryFromJson(CACHE_KEY_LOCATION);
        if (cache == null || TextUtils.isEmpty(cache.value)) {
            return allowEmpty ? "" : DEFAULT_CITY_CODE;
        } else {
            return cache.value;
        }
    }

    public static LocationProvider getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The holder creates the singleton on the first getInstance call. Its constructor calls
     * setValue, which LiveData accepts only on the main thread, so that first call must come from
     * the main thread.
     */
    private static class InstanceHolder {
        private static final LocationProvider INSTANCE = new LocationProvider();
    }

    /**
     * 从缓存中获取最后一次定位信息
     *
     * @param minute 缓存时间
     */

    public static TencentLocation getLastKnownLocation(long minute) {
        TencentLocation location =
                TencentLocationManager.getInstance(App.getInstance()).getLastKnownLocation();
        // Math.abs also rejects fixes timestamped far in the future. For example, with minute 60 a
        // fix 59 minutes old is returned, while one exactly 60 minutes old gives null.
        if (location == null
                || Math.abs(location.getTime() - System.currentTimeMillis())
                >= TimeUnit.MINUTES.toMillis(minute)) {
            return null;
        } else {
            return location;
        }
    }

    public static boolean hasLocationPermission(final Context context) {
        return AndPermission.hasPermissions(context, LocationProvider.LOCATION_PERMISSIONS);
    }


    /**
     * Tries a digits-only cached code under 30 minutes old, then the own IP service, then the
     * backup URL. Each result must be non-empty and all digits or the next source is tried; null
     * means every source failed.
     */
    private static String getCityCodeFallback() {
        // 尝试从缓存中获取城市代码
        WeatherCache.CacheEntry<String> cache = WeatherCache.getEntryFromJson(CACHE_KEY_LOCATION);

        if (cache != null && !TextUtils.isEmpty(cache.value) && TextUtils.isDigitsOnly(cache.value)) {
            if (!cache.isOlderThan(TimeUnit.MINUTES.toMillis(30))) {
                // 城市代码还是比较新
                return cache.value;
            }
        }

        // 然后尝试从网络获取
        String cityCode = fetchCityCodeFromOwnService();


        if (TextUtils.isEmpty(cityCode) || !TextUtils.isDigitsOnly(cityCode)) {
            cityCode = fetchCityCodeFromNetwork();
        }

        if (!TextUtils.isEmpty(cityCode) && TextUtils.isDigitsOnly(cityCode)) {
            return cityCode;
        } else {
            return null;
        }
    }

    private static String fetchCityCodeFromNetwork() {
        try {
            OkHttpClient client = new OkHttpClient();

            // execute() blocks until the response arrives. The weather.backup.url system property
            // replaces the URL when it is set.
            ResponseBody responseBody = client
                    .newCall(new Request.Builder()
                            .url(System.getProperty("weather.backup.url", BACKUP_CITY_URL))
                            .build()
                    )
                    .execute()
                    .body();

            // The whole body text is returned as is, and callers accept it only if it is all
            // digits. A missing body or any error gives null.
            return Objects.requireNonNull(responseBody).string();
        } catch (Throwable t) {
            return null;
        }
    }

    private static String fetchCityCodeFromOwnService() {
        try {
            ApiResult<String> response = WeatherApi.INSTANCE.getApi().queryCityCodeByIp();
            // Only a successful result's data is used; failures and thrown errors give null.
            if (response.isSuccess()) {
                return response.getData();
            }

        } catch (Throwable e) {
            Log.d("locationCityByOwn", e.toString());
        }
        return null;
    }


    //定位权限
    static final String[] LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    private boolean requesting = false;
    /**
     * Set by setForceRefresh and cleared in onActive after it starts one location attempt
     * regardless of cache age.
     */
    private boolean forceRefresh = false;
    /**
     * Holds whether location permission is granted, and drives which LiveData cityLiveData
     * exposes.
     */
    private MutableLiveData<Boolean> permissionState = new MutableLiveData<>();

    public LiveData<String> getCityLiveData() {
        return cityLiveData;
    }


    /**
     * switchMap moves observers to a new LocationLiveData whenever permissionState changes, so
     * onActive runs again with the new permission. A null state gives a LiveData that emits
     * nothing.
     */
    private LiveData<String> cityLiveData = Transformations.switchMap(
            permissionState,
            new Function<Boolean, LiveData<String>>() {
                @Override
                public LiveData<String> apply(Boolean input) {
                    if (input == null)
                        return new MutableLiveData<>();
                    else
                        return new LocationLiveData();
                }
            });

    public void resetRequesting() {
        requesting = false;
    }

    //设置是否强制定位
    public void setForceRefresh(boolean fromUser) {

        forceRefresh = fromUser;
    }

    public void refreshPermissionState() {
        final boolean permitted = hasLocationPermission(App.getInstance());
        // Sets the state only when it differs from the current value, because each new value
        // replaces the LocationLiveData and, while observed, restarts its lookup.
        if (permissionState.getValue() == null || permissionState.getValue() != permitted) {
            permissionState.setValue(permitted);
        }
    }

    private LocationProvider() {
        permissionState.setValue(hasLocationPermission(App.getInstance()));
    }

    //根据腾讯返回的城市定位，转换成城市代码
    private static String cityCodeFromLocation(TencentLocation loc) {

        if (loc == null) {
            //定位不到返回null
            return null;
        }
        String city = loc.getCity();
        String province = loc.getProvince();
        String district = loc.getDistrict();
        String longitude = String.valueOf(loc.getLongitude());
        String latitude = String.valueOf(loc.getLatitude());

        // A name match in the local city database is used first. Only when it fails are the
        // coordinates sent to WeatherApi.
        String cityCode = CityDao.getInstance(App.getInstance()).lookupCityCode(province, city, district);
        if (!TextUtils.isEmpty(cityCode)) {
            return cityCode;
        } else {
            return cityCodeFromCoordinates(longitude, latitude);
        }
    }

    private static String cityCodeFromCoordinates(String longitude, String latitude) {
        try {
            ApiResponse<String> apiResult = WeatherApi.INSTANCE.getApi().queryCoordinates(longitude, latitude);
            // The API's data is mapped to a code by CityDao; any error gives null.
            return CityDao.getInstance(App.getInstance()).findCityCode(apiResult.data);
        } catch (Throwable e) {

        }
        return null;
    }

    private static void saveCityCode(String cityCode, boolean fromGPS) {
        // The current time goes into the entry's expireTime field, so isOlderThan measures the age
        // since saving. For example, a code saved at time t makes isOlderThan of 30 minutes true
        // once t plus 30 minutes has passed.
        WeatherCache.saveString(CACHE_KEY_LOCATION, cityCode, System.currentTimeMillis(), fromGPS ? "gps" : "net");
    }

    private static void toAndroidLocation(TencentLocation location) {
        if (location != null) {
            try {
                Location loc = new Location(location.getProvider());
                loc.setLatitude(location.getLatitude());
                loc.setLongitude(location.getLongitude());
                loc.setTime(location.getTime());
                loc.setSpeed(location.getSpeed());
                loc.setAltitude(location.getAltitude());
                loc.setBearing(location.getBearing());
            } catch (Throwable ignored) {
            }
        }
    }


    /**
     * Blocking lookup for callers that need a code right away. It returns an empty string when no
     * source and no cache yields one.
     */
    public static String resolveCityCode() {
        WeatherCache.CacheEntry<String> cached = WeatherCache.getEntryFromJson(CACHE_KEY_LOCATION);
        boolean isUsingGPS = cached != null && "gps".equalsIgnoreCase(cached.source);

        String cachedCityCode = "";
        if (cached != null && !TextUtils.isEmpty(cached.value)) {
            cachedCityCode = cached.value;
            // 城市代码缓存在30分钟内，暂不考虑重新定位
            if (!cached.isOlderThan(TimeUnit.MINUTES.toMillis(30))) {
                return cached.value;
            }
        }

        // Without a fresh cached code, a last known fix under 120 minutes old is tried before any
        // network call. A code found from it is saved as GPS-sourced.
        TencentLocation location = getLastKnownLocation(120);
        String cityCode = cityCodeFromLocation(location);

        if (!TextUtils.isEmpty(cityCode)) {
            saveCityCode(cityCode, true);
            return cityCode;
        }

        // With no fresh fix a gps code under 6 hours old is kept; an older one goes to the
        // network lookup below, with the cached code as its fallback.
        if (cached != null && isUsingGPS
                && !TextUtils.isEmpty(cachedCityCode)
                && !cached.isOlderThan(TimeUnit.HOURS.toMillis(6))) {
            // 定位获取的城市代码未超过 6 小时
            return cachedCityCode;
        }
        // Uses the same order as getCityCodeFallback: the own service first, then the backup URL.
        // Each result must be all digits.
        String fetchedCityCode = fetchCityCodeFromOwnService();

        if (TextUtils.isEmpty(fetchedCityCode) || !TextUtils.isDigitsOnly(fetchedCityCode)) {
            fetchedCityCode = fetchCityCodeFromNetwork();
        }

        if (!TextUtils.isEmpty(fetchedCityCode) && TextUtils.isDigitsOnly(fetchedCityCode)) {
            saveCityCode(fetchedCityCode, false);

            return fetchedCityCode;
        } else if (!TextUtils.isEmpty(cachedCityCode)) {
            // 网络上获取失败，使用缓存。
            return cachedCityCode;
        }
        // Reached only when both lookups failed and no cached code exists, so this is an empty
        // string.
        return cachedCityCode;
    }

}
