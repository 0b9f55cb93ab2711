/*
 * The saved cities read from WeatherDao feed both the hot-city adapter and the search adapter, so
 * each can tell which cities are already added. Typing swaps the grid for the result list, and an
 * empty trimmed query brings the grid back. onCitySelected handles a chosen city: it either starts
 * location, or saves a new WeatherTable, asks CityManager for its weather and closes. Location
 * codes arrive through LocationProvider's LiveData and are stored as the auto-located city. The
 * grid is then rebuilt so the location tile shows the new code.
 */
package com.talrolor.weather.calendar.cityManager

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ListView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.talrolor.core.base.BaseActivity
import com.talrolor.weather.calendar.HotCityJson
import com.talrolor.weather.calendar.R
import com.talrolor.weather.calendar.adapter.CityChooseAdapter
import com.talrolor.weather.calendar.adapter.MysearchAdapter
import com.talrolor.weather.calendar.main.weater.CityDao
import com.talrolor.weather.calendar.main.weater.CityManager
import com.talrolor.weather.calendar.main.weater.LocationProvider
import com.talrolor.weather.calendar.main.weater.WeatherDao
import com.talrolor.weather.calendar.main.weater.WeatherTable
import com.talrolor.weather.calendar.provider.OnlineConfigManager

/**
 * Adds a city: the hot-city grid (its first tile locates the user), or a search over location.db
 * by name, pinyin or first letters.
 */
class ChoiseCityActivity : BaseActivity() {

    override val layoutId: Int = R.layout.activity_choise_city

    private lateinit var hotAdapter: CityChooseAdapter
    lateinit var searchAdapter: MysearchAdapter
    /**
     * The full city list. It is null until the first search loads it through CityDao, and is then
     * reused for the activity's lifetime.
     */
    private var allCities: List<HashMap<String, String>>? = null
    /**
     * Set on the first tap of the location tile and not reset in this activity, so later taps do
     * not register a second observer.
     */
    private var locating = false

    override fun onPrepare() {
        // A missing DAO or list gives an empty list, so the grid still shows the location tile and
        // the hot cities, with none marked as added.
        val saved = WeatherDao.getInstance(this)?.allWeatherData ?: mutableListOf()
        hotAdapter = CityChooseAdapter(this)
        val grid = findViewById<RecyclerView>(R.id.hot_city_grid)
        grid.layoutManager = GridLayoutManager(this, 3)
        grid.addItemDecoration(GridSpacingDecoration())
        grid.adapter = hotAdapter
        showHotCities(saved)

        searchAdapter = MysearchAdapter(null, this, saved)
        val searchList = findViewById<ListView>(R.id.search_list)
        searchList.adapter = searchAdapter
        findViewById<EditText>(R.id.search_input).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Null or whitespace-only text counts as an empty query.
                val key = s?.toString()?.trim() ?: ""
                // Null data clears the results. Otherwise search runs on the UI thread for every
                // change: typing "bei" filters three times, for "b", "be" and "bei".
                searchAdapter.replaceData(if (key.isEmpty()) null else search(key))
                searchList.visibility = if (key.isEmpty()) View.GONE else View.VISIBLE
                grid.visibility = if (key.isEmpty()) View.VISIBLE else View.GONE
            }
        })
    }

    override fun onReady() {
    }

    /** The location tile, then the hot cities of the online config, else of HotCityJson. */
    private fun showHotCities(saved: List<WeatherTable>) {
        // The online config is used first. When it gives null, the bundled HotCityJson is parsed
        // instead. A missing "cnhot" or "enhot" array is skipped.
        val config = OnlineConfigManager.getInstance().getWeatherCityList(this)
            ?: JSON.parseObject(HotCityJson.getJson())
        val cities = JSONArray()
        // The tile shows the saved located city's name and code if there is one. Otherwise it
        // shows the locate string with an empty code. isLocation marks it as the location tile.
        val auto = saved.firstOrNull { it.autoLocation }
        val tile = JSONObject()
        tile["cityname"] = auto?.getCityName() ?: getString(R.string.city_locate)
        tile["citycode"] = auto?.cityCode ?: ""
        tile["isLocation"] = true
        cities.add(tile)
        // Resulting order: the location tile, then the cnhot entries, then the enhot entries.
        config.getJSONArray("cnhot")?.let { cities.addAll(it) }
        config.getJSONArray("enhot")?.let { cities.addAll(it) }
        hotAdapter.setData(cities, saved)
    }

    /** Cities whose name contains the key, or whose pinyin or first letters start with it. */
    fun search(key: String): List<HashMap<String, String>> {
        val cities = allCities ?: CityDao.getInstance(this).listAllCities().also { allCities = it }
        // Only the key is lowercased. Names match anywhere, while pinyin fields match by prefix,
        // so "bj" finds a city whose firstpinyin starts with "bj".
        val k = key.lowercase()
        return cities.filter {
            it["cityname"]?.contains(k) == true || it["pinyin"]?.startsWith(k) == true
                    || it["firstpinyin"]?.startsWith(k) == true
        }
    }

    /**
     * The location tile starts locating and keeps the screen open. An empty code is ignored. An
     * already-added city just closes the screen. A new city is appended: with 3 saved cities it
     * gets position 3. It is then saved, its weather is requested, and the screen closes.
     */
    fun onCitySelected(cityCode: String?, cityName: String?, isLocation: Boolean, isSelected: Boolean, fromHotGrid: Boolean) {
        if (isLocation) {
            locate()
            return
        }
        if (cityCode.isNullOrEmpty()) {
            return
        }
        if (!isSelected) {
            // Without the DAO, nothing is saved and the screen stays open.
            val cache = WeatherDao.getInstance(this) ?: return
            val table = WeatherTable(cityCode, null, null, cityName)
            table.position = cache.allWeatherData?.size ?: 0
            cache.saveWeather(table)
            // The weather result is not used here.
            CityManager.instance.queryWeather(cityCode) { }
        }
        finish()
    }

    /** Each city code the location gives becomes the auto-located city. */
    private fun locate() {
        if (locating) {
            return
        }
        locating = true
        val provider = LocationProvider.getInstance()
        provider.setForceRefresh(true)
        provider.refreshPermissionState()
        // The observer is tied to this activity's lifecycle. It receives the current value on
        // subscribing and each later one, so every non-empty code updates the auto city again.
        provider.cityLiveData.observe(this, Observer { code ->
            if (!code.isNullOrEmpty()) {
                keepAutoCity(code)
            }
        })
    }

    private fun keepAutoCity(code: String) {
        val cache = WeatherDao.getInstance(this) ?: return
        // The first located code adds a new auto-located row at the end. Later codes repoint the
        // existing row through setAutoCity instead of adding a second one.
        if (cache.autoCity == null) {
            val table = WeatherTable(code, null, null, CityDao.getInstance(this).getCityName(code))
            table.autoLocation = true
            table.position = cache.allWeatherData?.size ?: 0
            cache.saveWeather(table)
            CityManager.instance.queryWeather(code) { }
        } else {
            cache.setAutoCity(code)
        }
        // setAutoCity writes on the io executor, so the tile is shown from the new code directly.
        val saved = cache.allWeatherData ?: mutableListOf()
        // Only the first auto-located row is patched. The name is cleared so the old city's name
        // does not show beside the new code.
        saved.firstOrNull { it.autoLocation }?.let {
            it.cityCode = code
            it.cityName = null
        }
        showHotCities(saved)
    }
}
