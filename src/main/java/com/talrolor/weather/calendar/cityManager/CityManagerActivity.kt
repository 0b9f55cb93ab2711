package com.talrolor.weather.calendar.cityManager

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talrolor.core.base.BaseActivity
import com.talrolor.weather.calendar.R
import com.talrolor.weather.calendar.adapter.CityAdapter
import com.talrolor.weather.calendar.day.WeatherItem
import com.talrolor.weather.calendar.main.weater.CityManager
import com.talrolor.weather.calendar.main.weater.WeatherDao

/**
 * The saved cities with their weather: a tap makes a city the default, a swipe removes it (the
 * last one stays), and the add button opens the chooser.
 */
class CityManagerActivity : BaseActivity() {

    override val layoutId: Int = R.layout.activity_city_manager

    lateinit var adapter: CityAdapter

    override fun onPrepare() {
        adapter = CityAdapter(this) { position -> onCityClick(position) }
        val list = findViewById<RecyclerView>(R.id.city_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        // Swipes in either direction remove a row; dragging is off, with no drag directions and
        // onMove returning false.
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
            override fun onMove(rv: RecyclerView, vh: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // adapterPosition is NO_POSITION (-1) while the row is being laid out; getOrNull
                // then gives a null item.
                removeCity(viewHolder.adapterPosition)
            }
        }).attachToRecyclerView(list)
        findViewById<View>(R.id.city_add).setOnClickListener {
            startActivity(Intent(this, ChoiseCityActivity::class.java))
        }
    }

    override fun onReady() {
    }

    override fun onResume() {
        super.onResume()
        // Re-read after the chooser, which adds cities to weather.db.
        loadCities()
    }

    private fun loadCities() {
        val tables = WeatherDao.getInstance(this)?.allWeatherData ?: return
        // Rows are rebuilt from the database on every resume, so removed or added cities show up.
        adapter.replaceItems(tables.map { WeatherItem(0).bindWeather(it) })
        for (item in adapter.getCityItems()) {
            if (item.detail == null) {
                // The code is captured before the async query so the answer updates the city that
                // asked, even if the list has changed since.
                val code = item.weather.cityCode
                CityManager.instance.queryWeather(code) { weather ->
                    runOnUiThread { adapter.updateWeatherInfo(code, weather) }
                }
            }
        }
    }

    private fun onCityClick(position: Int) {
        val item = adapter.getCityItems().getOrNull(position) ?: return
        adapter.markSelected(item)
        // The default city is the one at position 0: sorting puts the selected one first.
        adapter.sortItems()
        adapter.notifyDataSetChanged()
        // The sorted order is written back; if index 0 moved, updatePositions posts the new
        // default code.
        WeatherDao.getInstance(this)?.updatePositions(adapter.getCityItems())
        finish()
    }

    fun removeCity(position: Int) {
        val item = adapter.getCityItems().getOrNull(position)
        adapter.removeItem(item, position)
        // A refused removal (the last city) brings the swiped row back.
        if (item != null && adapter.getCityItems().contains(item)) {
            adapter.notifyItemChanged(position)
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context?) {
            // A null context does nothing.
            context?.startActivity(Intent(context, CityManagerActivity::class.java))
        }
    }
}
