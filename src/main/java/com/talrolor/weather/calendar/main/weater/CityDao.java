/*
 * Maps Chinese administrative place names to weather city codes and back, and feeds province,
 * district and city pickers, all from a geo table. One instance, made by getInstance, is the
 * SQLiteOpenHelper for the location database. Its onCreate and onUpgrade do nothing, so the table
 * must already exist in the file. Name lookups retry with stripAdminSuffix when an exact match
 * fails, and code-to-name lookups go through a static LRU cache. saveCities updates or inserts
 * rows, but province and district lists already cached do not pick up those rows.
 */
package com.talrolor.weather.calendar.main.weater;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.talrolor.weather.calendar.R;
import com.talrolor.weather.calendar.WebUtil;
import com.talrolor.weather.calendar.core.App;
import com.talrolor.weather.calendar.database.DatabaseInstaller;
import com.talrolor.weather.calendar.day.CityInfo;
import com.talrolor.weather.calendar.day.CityResponse;

import lib.common.util.TextHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * Operations on geographic separated data
 * 地理区域划分相关的数据操作对象,主要请看下面几个主要接口
 */
public class CityDao extends SQLiteOpenHelper {
    /**
     * Sentinel code that never reaches the database: getCityName answers "全国" and parseCityList
     * builds its entry from the wholeCountry string resource.
     */
    public static final String WHOLE_COUNTRY_CODE = "999999999";
    /**
     * Code-to-name cache holding up to 50 entries, shared by all callers and filled only by
     * getCityName on a hit. Misses are not stored, so an unknown code queries again on every call.
     */
    static LruCache<String, String> nameCache = new LruCache<>(50);
    private static CityDao instance = null;
    /**
     * Filled once by listProvinces and returned by reference, so every caller gets this same list
     * object and any change a caller makes is seen by later calls.
     */
    private static ArrayList<KeyValue<String, String>> provinceCache = new ArrayList<>();
    /**
     * Keyed "2_" + province, holding up to 20 entries. The "自动定位" fallback list is cached too, so
     * a province with no rows keeps getting it until the entry is evicted.
     */
    private LruCache<String, List<KeyValue<String, String>>> districtCache = new LruCache<String, List<KeyValue<String, String>>>(20);

    private CityDao(Context context) {
        super(context, DbLoader.LOCATION_DB_NAME, null, DbLoader.LOCATION_DB_VERSION);
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Binds value as the single ? parameter and returns column 0 of the first row. It returns null
     * for an empty value or no row, and "" when db is null; lookupCityCode treats both alike
     * through TextUtils.isEmpty.
     */
    private String queryFirstColumn(String value, SQLiteDatabase db, String sql) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        if (db == null) {
            return "";
        }
        Cursor c = db.rawQuery(sql, new String[]{value});
        if (c.moveToNext()) {
            String ret = c.getString(0);
            closeCursor(c);
            return ret;
        } else {
            closeCursor(c);
            return null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Synchronized so that only one instance is created. The context argument is ignored and the
     * App instance is used instead.
     */
    public synchronized static CityDao getInstance(Context context) {
        if (instance == null) {
            instance = new CityDao(App.getInstance());
        }
        return instance;
    }

    public void prepare() {
    }

    public void reset() {
    }

    /**
     * 根据省名寻找可用名称
     *
     * @return null when none found; the given name itself when it is empty or db is null
     */
    private String findProvince(String prov, SQLiteDatabase db) {
        if (TextUtils.isEmpty(prov)) {
            return prov;
        }
        if (db == null) {
            return prov;
        }

        String strippedProv;
        Cursor c = null;
        try {
            c = db.rawQuery("select * from geo where prov=?", new String[]{prov});
            if (c == null || !c.moveToNext()) {
                // On a miss the suffix-stripped name is tried once; the first cursor is closed
                // before c is reassigned.
                strippedProv = stripAdminSuffix(prov);
                closeCursor(c);
                c = db.rawQuery("select * from geo where prov=?", new String[]{strippedProv});
                if (c.moveToNext()) {
                    return strippedProv;
                } else {
                    return null;
                }
            }
            // The exact name matched, so it is kept as given. The finally block still closes the
            // cursor after this return.
            return prov;
        } catch (Exception e) {
            Log.e("CityDao", "getProv:", e);
        } finally {
            if (c != null) {
                closeCursor(c);
            }
        }
        // Reached only when a query threw. The error has been logged and the cursor already
        // closed.
        return null;
    }

    /**
     * Checks run from the most to the least specific suffix: the three-character 自治 forms go to
     * AutonomousAreaNames, then 地区 and 林县 lose two characters, then single-character suffixes are
     * cut only from names longer than 2. For example, "广东省" becomes "广东", "某县" stays as it is, and
     * "地区" alone becomes "". Null or empty input gives "".
     */
    public static String stripAdminSuffix(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        if (name.endsWith("自治区")) {
            return AutonomousAreaNames.getInstance().trimRegion(name);
        }
        if (name.endsWith("自治县")) {
            return AutonomousAreaNames.getInstance().trimCounty(name);
        }
        if (name.endsWith("自治州")) {
            return AutonomousAreaNames.getInstance().trimPrefecture(name);
        }
        if (name.endsWith("地区") || name.endsWith("林县")) {
            return name.substring(0, name.length() - 2);
        }
        if ((name.endsWith("县") || name.endsWith("市") || name.endsWith("省") || name.endsWith("旗")
                || name.endsWith("区") || name.endsWith("盟"))
                && name.length() > 2) {
            return name.substring(0, name.length() - 1);
        }
        return name;
    }

    /**
     * Matches the code as given or with an "A" prefix, and returns the stored form of the first
     * row, which may be the prefixed one. It gives null for empty input and "" when no row
     * matches.
     */
    public String findCityCode(String cityCode) {
        if (TextUtils.isEmpty(cityCode)) {
            return null;
        }
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("geo", null, "citycode = ? or citycode = ?", new String[]{cityCode, "A" + cityCode},
                null, null, null);
        try {
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getString(cursor.getColumnIndex("citycode"));
            }
            return "";
        } finally {
            closeCursor(cursor);
        }
    }


    /**
     * get all city rows
     */
    public synchronized List<HashMap<String, String>> listAllCities() {
        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(
                    "SELECT distinct citycode,cityname,pinyin,firstpinyin,prov,district,dispinyin,firstdispinyin,provpinyin,firstprovpinyin,main FROM geo order by _id asc",
                    null);
            while (cursor.moveToNext()) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("citycode", cursor.getString(0));
                map.put("cityname", cursor.getString(1));
                map.put("pinyin", cursor.getString(2));
                map.put("firstpinyin", cursor.getString(3));
                map.put("prov", cursor.getString(4));
                map.put("district", cursor.getString(5));
                map.put("dispinyin", cursor.getString(6));
                map.put("firstdispinyin", cursor.getString(7));
                map.put("provpinyin", cursor.getString(8));
                map.put("firstprovpinyin", cursor.getString(9));
                map.put("main", cursor.getString(10));
                list.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Falls back to one "自动定位" entry with a null code when nothing matches. The shared helper
     * database stays open for other callers.
     */
    public ArrayList<KeyValue<String, String>> listCitiesInDistrict(String district, String province) {
        ArrayList<KeyValue<String, String>> list = new ArrayList<KeyValue<String, String>>();
        SQLiteDatabase db = getReadableDatabase();
        // Only main=1 rows are listed. Unlike listProvinces and listDistricts, a query exception
        // here is not caught and reaches the caller.
        Cursor cursor = db.rawQuery(
                "select cityname,citycode FROM geo WHERE district = ? and prov = ? and main=1 order by _id asc",
                new String[]{district, province});
        while (cursor.moveToNext()) {
            list.add(new KeyValue<String, String>(cursor.getString(0), cursor.getString(1)));
        }
        if (list.isEmpty()) {
            list.add(new KeyValue<String, String>("自动定位", null));
        }
        cursor.close();
        return list;
    }

    public ArrayList<KeyValue<String, String>> listProvinces() {
        // Locking the list itself means concurrent first calls cannot fill it twice.
        synchronized (provinceCache) {
            if (provinceCache == null || provinceCache.isEmpty()) {
                Cursor cursor = null;
                try {
                    cursor = getReadableDatabase()
                            .rawQuery("select distinct prov from geo where main=1 order by _id asc", null);

                    // The first entry, "自动定位" with value "-1", marks automatic location. Each
                    // province follows with its name as both key and value.
                    provinceCache.add(new KeyValue<String, String>("自动定位", "-1"));
                    while (cursor.moveToNext()) {
                        provinceCache.add(
                                new KeyValue<String, String>(cursor.getString(0), cursor.getString(0)));
                    }
                } catch (Exception e) {
                    // Clearing on failure leaves the cache empty, so the next call queries again
                    // instead of keeping a partial list.
                    provinceCache.clear();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            return provinceCache;
        }
    }

    public List<KeyValue<String, String>> listDistricts(String province) {
        // Not synchronized, so two threads missing at once both query the database, and the later
        // put wins.
        List<KeyValue<String, String>> ret = districtCache.get("2_" + province);
        if (ret == null) {
            ret = new ArrayList<KeyValue<String, String>>();
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(
                        "SELECT distinct district FROM geo WHERE prov = ? and main=1 order by _id asc",
                        new String[]{province});
                while (cursor.moveToNext()) {
                    ret.add(new KeyValue<String, String>(cursor.getString(0), cursor.getString(0)));
                }
                if (ret.isEmpty()) {
                    ret.add(new KeyValue<String, String>("自动定位", null));
                }
                // An exception thrown before this line skips the put, so whatever rows were read
                // are returned but not cached.
                districtCache.put("2_" + province, ret);
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return ret;
    }


    /**
     * Search city code based on province name and city name.
     *
     * @param provName  Province name
     * @param districtName District name
     * @param cityName  City name
     * @return City code，null when the specified city doesn't exist.
     */
    public synchronized String lookupCityCode(String provName, String districtName, String cityName) {
        // Fixed codes are returned without any query when any of the three names contains one of
        // these region names.
        if ((provName + districtName + cityName).contains("香港")) {
            return "101320101";
        }
        if ((provName + districtName + cityName).contains("台湾")) {
            return "101340101";
        }
        if ((provName + districtName + cityName).contains("澳门")) {
            return "101330101";
        }
        String code = null;
        SQLiteDatabase db = getReadableDatabase();
        // The province is resolved first, with one suffix-stripped retry. If it is unknown, the
        // method returns null without trying the city or district.
        String prov = findProvince(provName, db);
        if (!TextUtils.isEmpty(prov)) {
            // The resolved province is escaped into the SQL, and each candidate name is bound as
            // the parameter. "order by citycode asc" makes the smallest code win among duplicate
            // names.
            String sql = "select citycode from geo where cityname = ? and prov =" + DatabaseUtils.sqlEscapeString(prov)
                    + " order by citycode asc";
            code = queryFirstColumn(cityName, db, sql);
            if (!TextUtils.isEmpty(code)) {
                return code;
            }
            // Six candidates are tried in order: city, stripped city, district, stripped district,
            // province, stripped province. For example, if geo holds prov "广东" and cityname "广州",
            // then ("广东省", "天河区", "广州市") resolves the province on its retry and hits on the second
            // candidate.
            code = queryFirstColumn(stripAdminSuffix(cityName), db, sql);
            if (!TextUtils.isEmpty(code)) {
                return code;
            }
            code = queryFirstColumn(districtName, db, sql);
            if (!TextUtils.isEmpty(code)) {
                return code;
            }
            code = queryFirstColumn(stripAdminSuffix(districtName), db, sql);
            if (!TextUtils.isEmpty(code)) {
                return code;
            }
            code = queryFirstColumn(provName, db, sql);
            if (!TextUtils.isEmpty(code)) {
                return code;
            }
            code = queryFirstColumn(stripAdminSuffix(provName), db, sql);
            return code;
        }

        return null;
    }

    /**
     * Get city by city code.
     *
     * @param cityCode City code
     * @return City，"" if no city match.
     */
    public synchronized String getCityName(String cityCode) {
        // Ensures the database file is copied in place before it is opened directly by path below;
        // synchronized, so no other call rewrites the file while this one reads it.
        DatabaseInstaller.Companion.getInstance().copyDatabase(App.getInstance(), "location.db");
        if (TextHelper.isEmpty(cityCode)) {
            return "";
        }

        if (WHOLE_COUNTRY_CODE.equals(cityCode)) {
            return "全国";
        }
        // Empty results are never cached, so only found names skip the database.
        String result = nameCache.get(cityCode);
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        String dbPath = WebUtil.getDataBaseDir() + "location.db";
        // A separate read-only connection is opened by path and closed in the finally block. It
        // does not touch the connection the helper holds.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(
                    "select cityname from geo where citycode = ? and main=1 order by citycode asc", new String[]{cityCode});
            if (cursor.moveToNext()) {
                result = cursor.getString(0);
                nameCache.put(cityCode, result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            db.close();
        }

        return TextUtils.isEmpty(result) ? "" : result;
    }

    /**
     * transform a JSONArray of city codes to a list of city
     */
    public synchronized List<CityInfo> parseCityList(JSONArray array) {
        List<CityInfo> list = new ArrayList<CityInfo>();
        try {
            String _ids = "";
            for (int i = 0; i < array.length(); i++) {
                // toString lets numeric array elements match text codes, so 101 and "101" are
                // looked up the same way.
                String code = array.get(i).toString();
                if (code.equals(WHOLE_COUNTRY_CODE)) {
                    CityInfo cityInfo = new CityInfo();
                    cityInfo.setValue(code);
                    cityInfo.setKey(App.getInstance().getString(R.string.wholeCountry));
                    list.add(cityInfo);
                } else {
                    // The comma goes before every code but the first kept one, so a whole-country
                    // code anywhere leaves no stray comma.
                    if (!_ids.isEmpty()) {
                        _ids += ",";
                    }
                    _ids += DatabaseUtils.sqlEscapeString(code);
                }
            }
            if (!TextHelper.isEmpty(_ids)) {
                String sql = "select citycode,cityname from geo where main=1 and citycode in ( " + _ids + " )";
                Cursor cursor = null;
                try {
                    SQLiteDatabase db = getReadableDatabase();
                    cursor = db.rawQuery(sql, null);
                    while (cursor.moveToNext()) {
                        CityInfo cityInfo = new CityInfo();
                        cityInfo.setValue(cursor.getString(0));
                        cityInfo.setKey(cursor.getString(1));
                        list.add(cityInfo);
                    }
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    closeCursor(cursor);
                }
            }

            // keep the order in which the codes were given
            final String codeOrder = _ids;
            // Sorts by each code's position in the escaped list. For "'101','102'", 101 is at
            // index 1 and 102 at index 6, so 101 comes first. The whole-country code is not in the
            // list, so indexOf gives -1 and it sorts to the front.
            Collections.sort(list, new Comparator<CityInfo>() {

                @Override
                public int compare(CityInfo left, CityInfo right) {
                    int order1 = codeOrder.indexOf(left.getValue());
                    int order2 = codeOrder.indexOf(right.getValue());
                    if (order1 > order2) {
                        return 1;
                    } else if (order1 < order2) {
                        return -1;
                    }
                    return 0;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * find the province code by city code
     *
     * @param cityCode
     * @return province code
     */
    public synchronized String getProvinceCode(String cityCode) {
        String provCode = "";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "SELECT citycode FROM geo WHERE cityname = (SELECT prov from geo WHERE citycode = ? and main=1) and main=1 order by citycode asc ",
                new String[]{cityCode});
        while (cursor.moveToNext()) {
            provCode = cursor.getString(0);
        }
        cursor.close();
        return provCode;
    }

    /**
     * find the district code by city code
     */
    public synchronized String getDistrictCode(String cityCode) {
        String districtCode = "";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "SELECT citycode FROM geo WHERE cityname = (SELECT district from geo WHERE citycode = ? and main=1) and main=1 order by citycode asc ",
                new String[]{cityCode});
        while (cursor.moveToNext()) {
            districtCode = cursor.getString(0);
        }
        cursor.close();
        return districtCode;
    }

    /**
     * Upserts keyed on code and name together: a row with the same code but a different name is
     * not updated, and a new row is inserted beside it. Items failing isValid are skipped. With no
     * enclosing transaction, each update or insert commits on its own.
     */
    public void saveCities(List<CityResponse.CityItem> cities) {
        if (cities == null || cities.isEmpty()) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        for (CityResponse.CityItem city : cities) {
            if (!city.isValid()) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("citycode", city.cityCode);
            values.put("cityname", city.cityName);
            values.put("district", city.district);
            values.put("ename", city.englishName);
            values.put("prov", city.province);
            values.put("pinyin", city.pinyin);
            values.put("firstpinyin", city.firstPinyin);
            values.put("firstdispinyin", city.firstDisPinyin);
            values.put("provpinyin", city.provPinyin);
            values.put("firstprovpinyin", city.firstProvPinyin);
            values.put("dispinyin", city.disPinyin);
            values.put("main", city.isMain);

            int updateCount = db.update("geo", values, "citycode=? and cityname=?",
                    new String[]{city.cityCode, city.cityName});

            if (updateCount <= 0) {
                db.insert("geo", null, values);
            }
        }
    }
}
