/*
 * Keeps saved cities in one SQLite table named weather, one row per city with code, name, cached
 * data and detail, list position, an auto-location flag and data_index. onCreate builds the table
 * through createTable, and onUpgrade and onDowngrade both pass the version pair to migrateTable.
 * The static insert and delete helpers take an open database and work on rows at position 0;
 * getInstance lazily shares one helper.
 */
package com.talrolor.weather.calendar.main.weater;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;

public class WeatherHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "weather.db";
    public static final int DB_VERSION = 6;
    public static final String TABLE_NAME = "weather";

    private static WeatherHelper instance;

    public WeatherHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    //建表
    public static void createTable(SQLiteDatabase db){
        StringBuilder sql = new StringBuilder();

        sql.append("CREATE TABLE ").append(TABLE_NAME);
        sql.append("(");
        // _id is an INTEGER PRIMARY KEY, so SQLite assigns it as the row id when an insert leaves
        // it out.
        sql.append("_id INTEGER PRIMARY KEY,");
        sql.append("city_code TEXT,");
        sql.append("city_name TEXT,");
        sql.append("data TEXT,");
        sql.append("data_detail TEXT,");
        sql.append("position INTEGER,");
        sql.append("auto_location INTEGER DEFAULT 0,");//标识自动定位过滤使用
        sql.append("data_index TEXT");

        sql.append(");");
        db.execSQL(sql.toString());
    }

    public static int deleteDefaultRows(SQLiteDatabase db) {
        // Removes every row at position 0 and returns how many went; insertDefaultCity and
        // insertCity both write at that position.
        int count = db.delete(TABLE_NAME,
                "position = ?",
                new String[]{"0"}
        );
        return count;
    }


    /**
     * The first context passed is kept for the helper's lifetime; synchronized so that concurrent
     * first calls create only one instance.
     */
    public static synchronized WeatherHelper getInstance(Context context) {
        if (instance == null) {
            instance = new WeatherHelper(context);
        }
        return instance;
    }

    public static WeatherTable insertDefaultCity(SQLiteDatabase db) {
        WeatherTable weatherTable = new WeatherTable();
        weatherTable.position = 0;
        weatherTable.autoLocation = true; //自动定位
        weatherTable.cityCode = "101010100";
        weatherTable.cityName = "北京";
        ContentValues values = weatherTable.toContentValues();
        // The row id returned by insert is dropped; the caller gets back only the WeatherTable
        // built in memory.
        db.insert(TABLE_NAME, null, values);
        return weatherTable;
    }


    /**
     * Works like insertDefaultCity, but with the given code and no city name.
     */
    public static WeatherTable insertCity(SQLiteDatabase db, String cityCode) {
        WeatherTable weatherTable = new WeatherTable();
        weatherTable.position = 0;
        weatherTable.autoLocation = true; //自动定位
        weatherTable.cityCode = cityCode;
        ContentValues values = weatherTable.toContentValues();
        db.insert(TABLE_NAME, null, values);
        return weatherTable;
    }

    /**
     * 迁移数据，兼容数据库降级
     *
     * @param db         数据库
     * @param oldVersion 旧版本
     * @param newVersion 新版本
     */
    public static void migrateTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        Cursor cursor = null;
        // Any version change, up or down, first empties the data column of every row. Example: a
        // downgrade from 7 to 6 runs only this step, since none of the version checks below match.
        if (oldVersion != newVersion) {
            ContentValues values = new ContentValues();
            values.put("data", "");
            db.update(TABLE_NAME, values, null, null);
        }

        try {

            if (oldVersion < 4) {
                db.execSQL("ALTER TABLE "
                        + TABLE_NAME + " ADD data_detail TEXT");
            }
            //自动定位方式添加后，自动定位城市的cityCode不再使用"000000"
            if (oldVersion < 5) {
                // Versions below 5 get the auto_location column. Rows with city_code "000000" are
                // then given the cached location code, or the fallback when none is cached, and
                // auto_location 1.
                db.execSQL("ALTER TABLE "
                        + TABLE_NAME + " ADD auto_location INTEGER DEFAULT 0");
                ContentValues values = new ContentValues();
                String locCityCode = LocationProvider.getCachedCityCode(false);
                if (TextUtils.isEmpty(locCityCode)) {
                    locCityCode = "101010100";
                }
                values.put("city_code", locCityCode);
                values.put("auto_location", 1);
                db.update(TABLE_NAME, values, "city_code =? ", new String[]{"000000"});
            }

            if (oldVersion < 6) {
                // Below version 6 the table is rewritten. Rows are read in position order, rows
                // equal to one already kept are skipped, and only the first auto-location row
                // survives.
                cursor = db.rawQuery("SELECT * FROM weather ORDER BY position ASC", null);
                ArrayList<WeatherTable> weatherTables = new ArrayList<WeatherTable>();
                WeatherTable weatherTable;
                boolean hasAutoLocation = false;
                while (cursor.moveToNext()) {
                    weatherTable = new WeatherTable();
                    weatherTable.fromCursor(cursor);
                    if (weatherTables.contains(weatherTable)) {
                        continue;
                    }
                    if (weatherTable.autoLocation) {
                        if (!hasAutoLocation) {
                            hasAutoLocation = true;
                            weatherTables.add(weatherTable);
                            continue;
                        }
                        continue;
                    }
                    weatherTables.add(weatherTable);
                }
                cursor.close();

                // All rows are deleted before the kept ones are reinserted inside a transaction.
                db.execSQL("DELETE FROM " + TABLE_NAME);

                try {
                    db.beginTransaction();
                    for (int i = 0; i < weatherTables.size(); i++) {
                        weatherTable = weatherTables.get(i);
                        if (weatherTable != null) {
                            // Positions are renumbered to the list index. Example: auto at 0, a
                            // city at 2, a second auto at 3 and a city at 5 become 0, 1 and 2.
                            weatherTable.position = i;
                            ContentValues values = weatherTable.toContentValues();
                            db.insert(TABLE_NAME, null, values);
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        } catch (SQLException e) {
            // An SQLException ends the remaining steps; it is printed and not rethrown, so the
            // open or upgrade carries on.
            e.printStackTrace();
            // A cursor that an SQLException left open is closed here.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //数据迁移
        migrateTable(db, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //数据迁移
        migrateTable(db, oldVersion, newVersion);
    }
}
