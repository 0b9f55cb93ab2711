/*
 * Checks how the auto-located city gets its code, through the location tile of ChoiseCityActivity,
 * LocationProvider and CityDao, with location permissions granted in setUp. The location.fix
 * system property supplies a place as province, city, district, longitude and latitude.
 * locateWithTile taps the tile and waits until the cached location entry has a new expiry and the
 * auto city in weather.db matches its value. A known place resolves with source "gps", an unknown
 * place is sent to the server by coordinates, and with no fix the server answers by address with
 * source "net".
 */
package com.talrolor.weather.calendar.main.weater;

import static com.talrolor.weather.calendar.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talrolor.weather.calendar.TestSupport;
import com.talrolor.weather.calendar.R;
import com.talrolor.weather.calendar.cityManager.ChoiseCityActivity;
import com.talrolor.weather.calendar.day.CityInfo;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CityLocationTest {
    private WeatherDao cache;

    @Before
    public void setUp() {
        cache = TestSupport.freshApp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void locationTileKeepsTheFixedCityAsAutoCity() {
        cache.saveDefaultCity("101010100");
        System.setProperty("location.fix", "广东省,广州市,天河区,113.33,23.13");
        // A place the city table knows yields its code, and the cached location entry records its
        // source as gps.
        assertEquals("101280101", locateWithTile());
        assertEquals("gps", WeatherCache.getEntryFromJson(LocationProvider.CACHE_KEY_LOCATION).source);
        assertEquals("广州", cache.getAutoCity().getCityName());
        // the tile locates again within the half hour a gps code is kept
        System.setProperty("location.fix", "四川省,成都市,武侯区,104.06,30.64");
        assertEquals("101270101", locateWithTile());
    }

    @Test
    public void unknownPlaceAsksTheServerByCoordinates() {
        cache.saveDefaultCity("101010100");
        System.setProperty("location.fix", "火星,乌有市,无名区,121.47,31.23");
        // None of these names are in the city table, so the code comes back from the server using
        // the coordinates 121.47, 31.23.
        assertEquals("101020100", locateWithTile());
    }

    @Test
    public void withoutFixTheServerAnswersByAddress() {
        // The saved default differs from the expected code, so the result cannot be the default
        // city carried over.
        cache.saveDefaultCity("101280101");
        // After the 3 s wait for a fix: the city of the caller's address (loopback: 北京).
        assertEquals("101010100", locateWithTile());
        assertEquals("net", WeatherCache.getEntryFromJson(LocationProvider.CACHE_KEY_LOCATION).source);
    }

    @Test
    public void lookupStripsAdminSuffixesAndKnowsTheFixedCodes() {
        CityDao dao = CityDao.getInstance(RuntimeEnvironment.getApplication());
        // The lookup goes down to district level: a district under a city gets its own code rather
        // than the city's.
        assertEquals("101010200", dao.lookupCityCode("北京市", "北京市", "海淀区"));
        assertEquals("101280601", dao.lookupCityCode("广东省", "深圳市", "南山区"));
        assertEquals("101190401", dao.lookupCityCode("江苏省", "苏州市", "姑苏区"));
        // An empty city and an empty district still resolve when the province alone is known.
        assertEquals("101320101", dao.lookupCityCode("香港特别行政区", "", ""));
        assertNull(dao.lookupCityCode("火星", "乌有市", "无名区"));
        // findCityCode returns the stored form of the bare code, with a leading letter.
        assertEquals("A44418", dao.findCityCode("44418"));

        assertEquals("广西", CityDao.stripAdminSuffix("广西壮族自治区"));
        assertEquals("延边", CityDao.stripAdminSuffix("延边朝鲜族自治州"));
        assertEquals("双江", CityDao.stripAdminSuffix("双江拉祜族佤族布朗族傣族自治县"));
        assertEquals("大兴安岭", CityDao.stripAdminSuffix("大兴安岭地区"));
        // A name with no recognised suffix comes back unchanged, even though it ends in 市.
        assertEquals("北市", CityDao.stripAdminSuffix("北市"));
    }

    @Test
    public void gpsCodeOverSixHoursOldWithoutFixAsksTheServer() {
        // The entry was saved seven hours ago with source gps. With no fix set, resolveCityCode
        // does not keep it and takes the server's answer by address.
        WeatherCache.saveString(LocationProvider.CACHE_KEY_LOCATION, "101280101",
                System.currentTimeMillis() - TimeUnit.HOURS.toMillis(7), "gps");
        assertEquals("101010100", LocationProvider.resolveCityCode());
    }

    @Test
    public void cityListsKeepEveryCityAndLeaveTheSharedDatabaseOpen() throws Exception {
        CityDao dao = CityDao.getInstance(RuntimeEnvironment.getApplication());
        SQLiteDatabase shared = dao.getReadableDatabase();
        // A code missing from the table still stays in the list. The known code lands at index 1,
        // so the output order is not the input order.
        List<CityInfo> cities = dao.parseCityList(new JSONArray("[\"101010100\",\"999999999\"]"));
        assertEquals(2, cities.size());
        assertEquals("101010100", cities.get(1).getValue());
        // An unknown district still offers the "自动定位" entry, with a null value.
        assertTrue(dao.listCitiesInDistrict("乌有", "火星").contains(new KeyValue<String, String>("自动定位", null)));
        assertEquals("101280101", dao.lookupCityCode("广东省", "广州市", "天河区"));
        // The handle from getReadableDatabase is shared, so it must still be open after these
        // calls; none of them may close the database.
        assertTrue(shared.isOpen());
    }

    /** Taps the chooser's location tile and returns the auto city it leaves in weather.db. */
    private String locateWithTile() {
        // The expiry from before the tap is kept so the wait can tell a new location result from
        // the one already cached.
        long before = WeatherCache.getEntryFromJson(LocationProvider.CACHE_KEY_LOCATION).expireTime;
        ActivityController<ChoiseCityActivity> controller = Robolectric.buildActivity(ChoiseCityActivity.class).setup();
        try {
            RecyclerView grid = controller.get().findViewById(R.id.hot_city_grid);
            // The first grid child is only present once the grid is bound, and its visible head
            // view marks it as the location tile.
            waitUntil(() -> grid.getChildCount() > 0);
            View tile = grid.getChildAt(0);
            assertEquals(View.VISIBLE, tile.findViewById(R.id.head).getVisibility());
            tile.findViewById(R.id.city_name).performClick();
            // Both conditions must hold: a changed expiry shows that locating finished, and the
            // auto city matching the cached value shows that weather.db was updated from it.
            waitUntil(() -> WeatherCache.getEntryFromJson(LocationProvider.CACHE_KEY_LOCATION).expireTime != before
                    && cache.getAutoCity().cityCode.equals(WeatherCache.getEntryFromJson(LocationProvider.CACHE_KEY_LOCATION).value));
            return cache.getAutoCity().cityCode;
        } finally {
            // The finally block tears down the activity and clears the property even when an
            // assertion fails, so the next test starts without a fix.
            controller.pause().stop().destroy();
            System.clearProperty("location.fix");
        }
    }
}
