/*
 * Reads the current report from CityManager's weather info and builds one "name：description" line
 * for each index that has a description, in a fixed order.
 */
package com.talrolor.weather.calendar.wholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talrolor.weather.calendar.R
import com.talrolor.weather.calendar.main.weater.CityManager

/**
 * Today's living suggestions (dressing, ultraviolet, sport, car washing, cold risk) of the
 * default city; hidden while there are none.
 */
class SuggestionHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.suggestion_layout) {
    fun refresh() {
        val day = CityManager.instance.weatherInfo?.report?.current
        // Any missing step, from the weather info down to an index's description, drops that line:
        // with only dressing and sport present there are two lines.
        val lines = listOf(
            "穿衣" to day?.dressing, "紫外线" to day?.ultraviolet, "运动" to day?.sport,
            "洗车" to day?.carWashing, "感冒" to day?.coldRisk
        ).mapNotNull { (name, index) -> index?.description?.let { "$name：$it" } }
        // With no lines at all, which includes no loaded weather, the section hides.
        if (lines.isEmpty()) {
            itemView.visibility = View.GONE
            return
        }
        itemView.visibility = View.VISIBLE
        itemView.findViewById<TextView>(R.id.suggestion_text).text = lines.joinToString("\n")
    }
}
