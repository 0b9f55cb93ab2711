/*
 * Hosts the main tabbed screen and starts loading weather data. onCreate sets the shared exist
 * flag and calls initOnce. initOnce builds the tabs a single time and then runs loadContent, which
 * registers the weather observer, refreshes weather and checks for upgrades. Every emission of the
 * weather LiveData re-runs the default-city refresh on the IO dispatcher.
 */
package com.talrolor.weather.calendar

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Trace
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import com.talrolor.core.base.BaseActivity
import com.talrolor.weather.calendar.core.Settings
import com.talrolor.weather.calendar.main.MainTabLayout
import com.talrolor.weather.calendar.main.TabManager
import com.talrolor.weather.calendar.main.WeatherFragment
import com.talrolor.weather.calendar.main.weater.CityManager
import com.talrolor.weather.calendar.main.weater.WeatherDao
import com.talrolor.weather.calendar.setting.AppUpgradeHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MainActivity : BaseActivity() {
    /**
     * Set before setupTabs runs, so a repeat call returns at once. It is never reset, so tabs are
     * built once per instance.
     */
    private var initialized: Boolean = false

    private val handler: Handler = Handler()

    var tabManager: TabManager? = null

    override val layoutId: Int = R.layout.activity_main_layout

    /**
     * Returns without work once onDestroy has cleared exist. onDestroy also removes it from the
     * handler.
     */
    private val initRunnable: Runnable = object : Runnable {
        override fun run() {
            if (!exist) return

            initOnce()
        }
    }

    /**
     * The observer is bound to this activity's lifecycle. If no default city is stored, the fixed
     * code is saved first, and the fetch runs only when saveDefaultCity returns non-null.
     */
    private fun loadWeatherData() {
        WeatherDao.getInstance(this)?.weatherLiveData?.observe(this) { this.onWeatherInfoDataChanged(it) }
        if (WeatherDao.getInstance(this)?.defaultCityWeather == null) {
            val defaultCityCode = "101010100"
            if (WeatherDao.getInstance(this)?.saveDefaultCity(defaultCityCode) != null) {
                fetchDefaultWeather()
            }
        } else {
            fetchDefaultWeather()
        }
    }

    /**
     * The new value is ignored. Any change re-reads the default city from WeatherDao.
     */
    private fun onWeatherInfoDataChanged(newWeatherInfo: String?) {
        fetchDefaultWeather()
    }

    /**
     * launchWhenCreated waits for at least the CREATED state. runCatching swallows any exception
     * from the DAO or loadWeather. A null city code loads nothing.
     */
    private fun fetchDefaultWeather() {
        lifecycleScope.launchWhenCreated {
            withContext(Dispatchers.IO) {
                runCatching {
                    val weatherTable = WeatherDao.getInstance(this@MainActivity)?.defaultCityWeather
                    val cityCode = weatherTable?.cityCode
                    cityCode?.let {
                        CityManager.instance.loadWeather(it, true, true) { }
                    }
                }
            }
        }
    }

    override fun onPrepare() {

    }

    override fun onReady() {

    }

    private fun initOnce() {
        if (initialized) {
            return
        }
        initialized = true

        setupTabs()
        loadContent()
    }

    /**
     * Public and not guarded by initialized, so each extra call registers another observer and
     * starts another fetch.
     */
    fun loadContent() {

        setupViews()
        setupListeners()
        loadWeatherData()
        AppUpgradeHelper.instance.check(false)
    }

    private fun setupViews() {
    }

    /**
     * Sets the counter back to 0 and the flag to false.
     */
    private fun resetPromotionState() {
        Settings.getPreferences().putInt("show_red_bag_in_main_count", 0)
        Settings.getPreferences().putBoolean("has_get_new_user_praise", false)
    }

    private fun setupListeners() {
    }

    /**
     * findViewById returns null until the layout is set, so this runs only through initOnce after
     * super.onCreate.
     */
    private fun setupTabs() {
        tabManager = TabManager.create(
            supportFragmentManager,
            findViewById<MainTabLayout>(R.id.main_tab_layout),
            R.id.main_content_layout,
            findViewById<LinearLayout>(R.id.main_tab_layout_parent)
        )
        // The !! throws if create returned null.
        tabManager!!.setup()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result 333 for request 11 closes the screen. Any other result for 11 re-runs initOnce,
        // which returns early if already done, and then resets the promotion preferences. Other
        // request codes reach only super.
        if (requestCode == 11 && resultCode == 333) {
            finish()
        } else if (requestCode == 11) {
            initOnce()
            resetPromotionState()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before initOnce, so initRunnable sees this instance as alive.
        exist = true
        initOnce()
    }

    override fun onDestroy() {
        exist = false
        handler.removeCallbacks(initRunnable)
        super.onDestroy()
    }

    override fun onResume() {
        // Brackets super.onResume so it appears as "main onResume" in system traces.
        Trace.beginSection("main onResume")
        super.onResume()
        Trace.endSection()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }

    /**
     * 打开底部tab上第一个子tab
     */
    fun selectWeatherPage(type: Int) {
        // Selects index 0 and scrolls only when that tab's fragment is a WeatherFragment. If
        // tabManager is null, nothing happens.
        tabManager?.selectTab(0)
        val fragment = tabManager?.currentFragment()
        if (fragment is WeatherFragment) {
            fragment.scrollToHolder(type)
        }
    }

    companion object {

        /**
         * Lives in the companion, so it holds whatever the latest onCreate or onDestroy of any
         * instance wrote.
         */
        var exist: Boolean = false
    }
}
