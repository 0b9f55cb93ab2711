/*
 * Backs a RecyclerView city-management list with an in-memory list of WeatherItem rows that
 * CityViewHolder renders one by one. Content arrives through replaceItems, which copies, sorts and
 * refreshes everything, or through addItem and setCityItems, which neither sort nor notify.
 * Removal and selection go through throttled methods that set the dataChanged flag and notify the
 * view. Removal also deletes the city's cached weather and rewrites stored positions through
 * WeatherDao.
 */
package com.talrolor.weather.calendar.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.talrolor.weather.calendar.R
import com.talrolor.weather.calendar.day.CityWeather
import com.talrolor.weather.calendar.day.WeatherItem
import com.talrolor.weather.calendar.main.weater.WeatherDao
import util.ActionThrottle

class CityAdapter(
    private val context: Context,
    private val itemClick: (Int) -> Unit
) : RecyclerView.Adapter<CityItemHolder>() {

    /**
     * setCityItems stores the caller's list by reference, so later changes on either side are seen
     * by both, and getCityItems hands out this same list.
     */
    private var cityItems = mutableListOf<WeatherItem>()
    /**
     * Set to true by removeItem and markSelected once they pass the throttle, and cleared only
     * through setDataChanged.
     */
    private var dataChanged: Boolean = false

    // 获取指定位置的天气项
    private fun getItem(position: Int) = cityItems[position]

    // 添加天气项（仅添加到内存，未持久化）
    fun addItem(item: WeatherItem) {
        // The view is not notified and the list is not re-sorted, so the caller must trigger a
        // refresh.
        cityItems.add(item)
    }

    // 删除某个城市项
    fun removeItem(item: WeatherItem?, position: Int) {
        if (ActionThrottle.isThrottled()) return

        // The flag is set before the null check, so a call with a null item still reports a
        // change.
        dataChanged = true
        if (item == null) return

        // 如果只剩一个城市，就不能再删除
        if (itemCount <= 1) {
            Toast.makeText(context, "至少有一个城市", Toast.LENGTH_SHORT).show()
            return
        } else {
            // The match uses equals, and remove then drops the first equal element before the
            // cache entry for its code and location flag is deleted.
            var found: WeatherItem? = null
            for (existing in cityItems) {
                if (existing == item) {
                    found = item
                    break
                }
            }
            if (found != null) {
                cityItems.remove(item)

                // 从缓存中删除该城市天气数据
                WeatherDao.getInstance(context)?.deleteByCityCode(item.weather.cityCode, item.locationFlag)
            }
        }

        // 更新UI
        notifyItemRemoved(position)
        // After the first row is removed, row 0 is rebound so the item that moved into first place
        // redraws.
        if (position == 0) {
            notifyItemChanged(0)
        }

        // 更新缓存中排序位置
        WeatherDao.getInstance(context)?.updatePositions(cityItems)
    }

    // 收集 sortOrder 为 0 且有天气数据的城市代码
    fun getCityCodes(): ArrayList<String> {
        // Only rows with sortOrder 0 and non-null detail count, and the code comes from detail
        // rather than weather. For example, with sortOrder 0, 0, 1 and no detail on the second
        // row, only the first row's code is returned. The result is empty when nothing matches.
        val codes = ArrayList<String>()
        for (item in cityItems) {
            if (item.sortOrder == 0) {
                val detail = item.detail
                if (detail != null) {
                    codes.add(detail.cityCode)
                }
            }
        }
        return codes
    }

    fun getContext(): Context = context

    fun isDataChanged(): Boolean = dataChanged

    // 获取本地天气项列表
    fun getCityItems(): List<WeatherItem> = cityItems

    override fun getItemCount(): Int = cityItems.size

    /**
     * Every row shares view type 0, so a single holder layout is used.
     */
    override fun getItemViewType(position: Int): Int = 0

    override fun onBindViewHolder(holder: CityItemHolder, position: Int) {
        holder.bind(getItem(position), position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CityItemHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_city_manager, parent, false)
        // Each holder gets the adapter's click callback, which is invoked with the tapped row's
        // position.
        return CityViewHolder(view, itemClick)
    }

    // 替换整个城市天气列表
    fun replaceItems(list: List<WeatherItem>?) {
        // Clearing first means a null list leaves the adapter empty. The elements are copied into
        // the adapter's own list, unlike setCityItems, and then sorted before a full refresh.
        cityItems.clear()
        if (list != null) {
            cityItems.addAll(list)
        }
        sortItems()
        notifyDataSetChanged()
    }

    fun setDataChanged(changed: Boolean) {
        dataChanged = changed
    }

    fun setCityItems(items: MutableList<WeatherItem>) {
        cityItems = items
    }

    /**
     * Always returns false.
     */
    fun isLocked(): Boolean = false

    // 选择某个城市，其他设为非选中状态
    fun markSelected(cityManagerItem: WeatherItem) {
        if (ActionThrottle.isThrottled()) return

        // All rows are cleared first and then the matching one is enabled, so if nothing matches,
        // every row ends up disabled.
        dataChanged = true
        for (item in cityItems) {
            item.enabled = false // 所有项全部取消选中

            if (item == cityManagerItem) {
                cityManagerItem.enabled = true // 只把选中项设为选中
            }
        }
        notifyDataSetChanged()
    }

    // 对城市项进行排序
    fun sortItems() {
        // CityListSorter reorders the list in place, and the call is skipped when the list is
        // empty.
        if (cityItems.isNotEmpty()) {
            CityListSorter.sortCities(cityItems)
        }
    }

    // 更新指定城市的天气数据
    fun updateWeatherInfo(cityCode: String, weatherInfo: CityWeather?) {
        for (item in cityItems) {
            // Every row whose weather code matches is updated, with a full refresh for each. A
            // null weatherInfo clears that row's detail.
            if (cityCode == item.weather?.cityCode) {
                item.detail = weatherInfo
                notifyDataSetChanged()
            }
        }
    }
}
