/*
 * Renders one city row, showing the location marker, the city name and either a temperature range
 * with a weather icon or a no-data notice. Row taps are forwarded to the adapter's callback with
 * the row's current adapter position.
 */
package com.talrolor.weather.calendar.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.talrolor.weather.calendar.R
import com.talrolor.weather.calendar.core.App
import com.talrolor.weather.calendar.day.CityWeather
import com.talrolor.weather.calendar.day.WeatherDetail
import com.talrolor.weather.calendar.day.WeatherItem
import com.talrolor.weather.calendar.main.weater.CityDao
import com.talrolor.weather.calendar.utils.LocaleUtils
import com.talrolor.weather.calendar.widget.I18NTextView

class CityViewHolder(thisView: View, itemClick: (Int) -> Unit) : CityItemHolder(thisView), View.OnClickListener {

    private var cityManagerItem: WeatherItem? = null
    private var weatherInfo: CityWeather? = null
    private var isLocation: Boolean = false
    private val thisView = thisView
    private val itemClick = itemClick

    override fun bind(item: WeatherItem?, position: Int) {
        // A null item leaves the views as they were from the last bind.
        if (item != null) {
            // The listener is set again on every bind, and the whole root layout acts as the tap
            // target.
            thisView.findViewById<LinearLayout>(R.id.ll_root).setOnClickListener(this)
            isLocation = item.locationFlag
            weatherInfo = item.detail

            // 设置定位图标
            val ivCityLocation: ImageView = thisView.findViewById(R.id.itemLocation)
            ivCityLocation.visibility = if (item.locationFlag) View.VISIBLE else View.GONE

            // 设置城市名称
            val detail = item.detail
            // The name falls back from the report's cityCodeShort, to a CityDao lookup by
            // weather.cityCode, and then to "未知" when both are empty.
            var name = detail?.report?.cityCodeShort
            if (TextUtils.isEmpty(name)) {
                name = CityDao.getInstance(App.getInstance()).getCityName(item.weather.cityCode)
            }
            val cityName = if (TextUtils.isEmpty(name)) "未知" else name
            thisView.findViewById<TextView>(R.id.tv_city_name).text = cityName

            // 设置温度
            val info = weatherInfo
            // Both the detail and its report must be present before the temperature is shown.
            if (info != null && info.report != null) {
                // A missing current forecast is replaced by an empty DailyForecast, so the
                // formatter still gets an object.
                val dailyForecast = info.report?.current ?: WeatherDetail.DailyForecast()
                val tempRangeStr = CityWeather.formatTempRange(dailyForecast)
                // The letter C is appended after whatever formatTempRange returns.
                thisView.findViewById<TextView>(R.id.tv_temperature).text = String.format(
                    "%sC", tempRangeStr
                )
                thisView.findViewById<TextView>(R.id.tv_temperature).visibility = View.VISIBLE
                thisView.findViewById<ImageView>(R.id.image_temperature).visibility = View.VISIBLE

                // 根据语言设置显示不同的天气图标
                val id = if (LocaleUtils.isChinese()) {
                    weatherInfo?.getNightIconId(dailyForecast.weatherType) ?: -1
                } else {
                    weatherInfo?.getDayIconId(dailyForecast.weatherType) ?: -1
                }
                thisView.findViewById<ImageView>(R.id.image_temperature).setImageResource(id)
                thisView.findViewById<I18NTextView>(R.id.no_weather).visibility = View.GONE
            } else {
                // 无天气数据时显示提示
                thisView.findViewById<TextView>(R.id.tv_temperature).visibility = View.INVISIBLE
                thisView.findViewById<ImageView>(R.id.image_temperature).visibility = View.INVISIBLE
                thisView.findViewById<I18NTextView>(R.id.no_weather).visibility = View.VISIBLE
            }
        }
    }

    override fun onClick(view: View?) {
        // The position is read when the tap happens rather than taken from bind, so it follows
        // moves. While the row is pending removal it is RecyclerView.NO_POSITION (-1), and that
        // value is passed through unchanged.
        this.itemClick(adapterPosition)
    }
}
