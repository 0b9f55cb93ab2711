/*
 * Keeps the saved cities and their cached weather in the SQLite table "weather", one row per city,
 * keyed by city_code plus an auto_location flag, with a position column where 0 marks the default
 * city. The single instance holds only the application context and asks WeatherHelper for the
 * database on each call, so no connection state lives here. Reads turn cursor rows into
 * WeatherTable objects, and writes go through ContentValues. setAutoCity does its work on the I/O
 * executor and then refreshes weather in a continuation, while updatePositions rewrites the order
 * in one transaction and reports a new default city through weatherLiveData.
 */
package com.talrolor.weather.calendar.main.weater

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.MutableLiveData
import bolts.Continuation
import bolts.Task
import com.talrolor.weather.calendar.common.AppInitializer
import com.talrolor.weather.calendar.core.App
import com.talrolor.weather.calendar.day.CityWeather
import com.talrolor.weather.calendar.day.WeatherItem
import com.talrolor.weather.calendar.utils.AppExecutors
import java.util.concurrent.Callable

class WeatherDao private constructor(private val mContext: Context) {
    private val TAG = "WeatherCache"

    /**
     * Gets the first item's city code, but only when updatePositions moves a different city into
     * position 0.
     */
    val weatherLiveData = MutableLiveData<String>()

    /**
     * The flag is matched as "1" or "0", so a located row and a manually added row with the same
     * code are deleted separately.
     */
    fun deleteByCityCode(cityCode: String, isLocation: Boolean) {
        val db = WeatherHelper.getInstance(mContext).writableDatabase
        db.delete(
            "weather", "city_code =? and auto_location=? ", arrayOf(
                cityCode, if (isLocation) "1" else "0"
            )
        )
    }

    /**
     * Removes every row at that position; the remaining rows keep their numbers, so a gap stays
     * until updatePositions renumbers them.
     */
    fun deleteByPosition(position: Int) {
        val db = WeatherHelper.getInstance(mContext).writableDatabase
        db.delete(
            "weather", "position =? ", arrayOf(
                position.toString()
            )
        )
    }
    val weatherCount:Int
        get(){
            val db = WeatherHelper.getInstance(mContext).readableDatabase
            // A plain count of the city rows; reading it changes nothing.
            return DatabaseUtils.queryNumEntries(db, WeatherHelper.TABLE_NAME).toInt()
        }
    /**
     * The where clause ignores auto_location, so both the located and the manual row for the code
     * are renamed, and a null name is stored as null.
     */
    fun updateCityName(cityCode: String, cityName: String?) {
        val db = WeatherHelper.getInstance(mContext).writableDatabase
        val contentValues = ContentValues()
        contentValues.put("city_name", cityName)
        db.update(
            "weather",
            contentValues,
            "city_code =? ",
            arrayOf(
                cityCode
            )
        )
    }

    /**
     * Rows come back in table order, not sorted by position; an empty table gives an empty list,
     * and null comes only when the query yields no cursor.
     */
    val allWeatherData: MutableList<WeatherTable>?
        /**
         * 查询所有城市
         */
        get() {
            val db = WeatherHelper.getInstance(mContext).readableDatabase
            val cursor = db.query("weather", null, null, null, null, null, null)
            if (cursor != null) {
                val allWeatherdatas: MutableList<WeatherTable> = ArrayList()
                while (cursor.moveToNext()) {
                    val weatherTable = WeatherTable().fromCursor(cursor)
                    allWeatherdatas.add(weatherTable)
                }
                cursor.close()
                return allWeatherdatas
            }
            return null
        }

    /**
     * Reads only the first row with auto_location = 1, or returns null when there is none.
     */
    val autoCity: WeatherTable?
        /**
         * 查询自动定位
         */
        get() {
            val db = WeatherHelper.getInstance(mContext).writableDatabase
            val cursor = db.query(
                "weather", null, "auto_location =1 ", null, null, null, null
            )
            if (cursor != null) {
                var weatherTable: WeatherTable? = null
                if (cursor.moveToNext()) {
                    weatherTable = WeatherTable().fromCursor(cursor)
                }
                cursor.close()
                return weatherTable
            }
            return null
        }

    /**
     * Uses a fixed fallback code when no row sits at position 0.
     */
    val defaultCityCode: String get() {
        var weatherTable = defaultCityWeather
        if (weatherTable != null) {
            return weatherTable.cityCode
        }
        return "101010100"
    }

    /**
     * Reads only the first row at position 0, and the cursor is closed on both the found and the
     * not-found path.
     */
    val defaultCityWeather: WeatherTable?
        get() {
            val db = WeatherHelper.getInstance(mContext).readableDatabase
            val cursor = db.query(
                "weather", null, "position =0 ", null, null, null, null
            )
            if (cursor != null && cursor.moveToNext()) {
                var weatherTable = WeatherTable().fromCursor(cursor)
                cursor.close()
                return weatherTable
            }
            cursor?.close()
            return null
        }

    /**
     * 查询天气数据
     */
    fun queryByCityCode(cityCode: String): WeatherTable? {
        // The match is on city_code alone, so when a located row and a manual row share a code,
        // whichever the cursor yields first is returned.
        Log.d(TAG, "从数据库查询天气1")
        val db = WeatherHelper.getInstance(mContext).readableDatabase
        Log.d(TAG, "从数据库查询天气2")
        val cursor = db.query(
            "weather", null, "city_code =? ", arrayOf(
                cityCode
            ), null, null, null
        )
        if (cursor != null) {
            var weatherTable: WeatherTable? = null
            if (cursor.moveToNext()) {
                weatherTable = WeatherTable().fromCursor(cursor)
            }
            cursor.close()
            return weatherTable
        }
        return null
    }

    /**
     * 存储天气数据
     */
    fun saveWeather(weatherTable: WeatherTable?) {
        // Rows without a code are never stored, so every row can be found again by city_code.
        if (weatherTable == null || TextUtils.isEmpty(weatherTable.cityCode)) {
            return
        }
        val db = WeatherHelper.getInstance(mContext).writableDatabase
        // A located city is inserted only if no auto_location row exists yet, and any later one is
        // dropped here; setAutoCity is the path that changes it. Manual cities get no duplicate
        // check.
        if (weatherTable.isAutoLocation) {
            val old: WeatherTable? = autoCity
            if (old == null) {
                db.insert("weather", null, weatherTable.toContentValues())
            }
        } else {
            db.insert("weather", null, weatherTable.toContentValues())
        }
    }

    /**
     * Seeds the default row only when position 0 is empty and returns the code; otherwise it
     * changes nothing and returns null, so the caller can tell whether a row was added.
     */
    fun saveDefaultCity(cityCode: String?): String? {
        val weatherTable = defaultCityWeather
        if (weatherTable == null) {
            val db = WeatherHelper.getInstance(
                mContext
            ).readableDatabase
            WeatherHelper.insertCity(db, cityCode)
            return cityCode
        }
        return null
    }

    fun setAutoCity(cityCode: String) {
        // Runs on the I/O executor and returns the changed row only when there was a change; an
        // empty code, no located row or the same code gives null, and the continuation then does
        // nothing.
        Task.call(object : Callable<WeatherTable?> {
            override fun call(): WeatherTable? {
                if (TextUtils.isEmpty(cityCode)) {
                    return null
                }
                val old: WeatherTable? = autoCity
                return if (old != null) {
                    if (cityCode == old.cityCode) {
                        return null
                    }
                    old.cityCode = cityCode
                    // Clearing data and dataDetail drops the previous city's cached weather so it
                    // is not shown under the new code.
                    old.data = null
                    old.dataDetail = null
                    old.cityName = CityDao.getInstance(App.getInstance()).getCityName(cityCode)
                    val db = WeatherHelper.getInstance(
                        mContext
                    ).writableDatabase
                    // Matches on auto_location instead of the code, because the row's code has
                    // just been replaced.
                    db.update(
                        "weather",
                        old.toContentValues(),
                        "auto_location =? ",
                        arrayOf(
                            "1"
                        )
                    )
                    old
                } else {
                    null
                }
            }
        }, AppExecutors.ioExecutor).continueWith(SetAutoCityContinuation, AppExecutors.callbackExecutor)
    }

    private object SetAutoCityContinuation : Continuation<WeatherTable?, WeatherTable?> {
        /**
         * Runs on the callback executor. It asks CityManager to fetch weather for the new code and
         * ignores the result, and if the located row is the default city it also calls
         * AppInitializer.updateWeather.
         */
        override fun then(task: Task<WeatherTable?>): WeatherTable? {
            if (task.result != null) {
                val cityWeatherTable = task.result!!
                val cityManager = CityManager.instance
                cityManager.queryWeather(cityWeatherTable.cityCode, object : (CityWeather?)->Unit{
                    override fun invoke(p1: CityWeather?) {

                    }
                })
                if (cityWeatherTable.position == 0) {
                    AppInitializer.updateWeather()
                }
            }
            return null
        }
    }

    /**
     * 更新city的顺序
     */
    fun updatePositions(datas: List<WeatherItem>?) {
        // A null or empty list does nothing.
        if (!datas.isNullOrEmpty()) {
            var isDefaultCityChanged = false
            var isPositionChanged = false
            val db = WeatherHelper.getInstance(mContext).writableDatabase
            db.beginTransactionNonExclusive()
            try {
                var i = 0
                val size = datas.size
                while (i < size) {
                    val weatherItem = datas[i]
                    // Items with sortOrder 1 keep their stored position, but i still advances, so
                    // the numbering leaves a gap; for example, if index 1 is skipped, the other
                    // items get 0, 2 and 3.
                    if (weatherItem.sortOrder == 1) {
                        i++
                        continue
                    }
                    if (!isDefaultCityChanged) {
                        // True only when a city that was not at 0 lands at index 0; for example,
                        // with [B at pos 2, A at pos 0], B is at index 0 and 2 != 0.
                        isDefaultCityChanged = weatherItem.weather.position != 0 && i == 0
                    }
                    if (!isPositionChanged) {
                        isPositionChanged = weatherItem.weather.position != i
                    }
                    // Also updates the in-memory item, so the caller's list matches the table.
                    weatherItem.weather.position = i
                    val values = ContentValues()
                    values.put("position", i)
                    // auto_location is part of the match, so the located copy and the manual copy
                    // of the same city get their own positions.
                    db.update(
                        "weather",
                        values,
                        "city_code =? and auto_location =? ",
                        arrayOf<String?>(
                            weatherItem.weather.cityCode,
                            if (weatherItem.weather.isAutoLocation) "1" else "0"
                        )
                    )
                    i++
                }
                // Every position update commits together, and if any update throws, endTransaction
                // rolls them all back.
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
                // Runs after endTransaction, so after a successful commit, observers that query
                // again see the new positions.
                if (isDefaultCityChanged) {
                    weatherLiveData.value = datas[0].weather.cityCode
                }
            }
        }
    }

    /**
     * 更新天气
     */
    fun updateWeather(
        cityCode: String,
        contentValues: ContentValues?
    ) {
        // The caller chooses the columns; every row with this code is updated, located and manual
        // alike.
        val db = WeatherHelper.getInstance(
            mContext
        ).writableDatabase
        db.update(
            "weather", contentValues, "city_code =? ", arrayOf(
                cityCode
            )
        )
    }

    companion object {
        /**
         * Created lazily by getInstance and then kept for the life of the process.
         */
        private var instance: WeatherDao? = null

        /**
         * 获取单例
         */
        @Synchronized
        fun getInstance(context: Context): WeatherDao? {
            // Synchronized so that two threads cannot create two instances; storing
            // applicationContext keeps any Activity from being held.
            if (null == instance) {
                instance = WeatherDao(context.applicationContext)
            }
            return instance
        }
    }
}
