/*
 * setTabs rebuilds the bar as equal-width text views, each reporting its index to onTabClick.
 * setSelected then colours the chosen index blue and the rest dark grey.
 */
package com.talrolor.weather.calendar.main

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The bottom tab bar: one title per tab; a tap selects that tab.
 */
class MainTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    var onTabClick: ((Int) -> Unit)? = null

    init {
        orientation = HORIZONTAL
    }

    fun setTabs(titles: List<String>) {
        removeAllViews()
        titles.forEachIndexed { index, title ->
            val tab = TextView(context)
            tab.text = title
            tab.gravity = Gravity.CENTER
            // The listener is read at tap time, so onTabClick may be set before or after setTabs.
            tab.setOnClickListener { onTabClick?.invoke(index) }
            addView(tab, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
    }

    fun setSelected(index: Int) {
        // Every child is expected to be a TextView, as setTabs adds them. An index with no tab
        // leaves every tab grey.
        for (i in 0 until childCount) {
            (getChildAt(i) as TextView).setTextColor(if (i == index) Color.parseColor("#2F80ED") else Color.DKGRAY)
        }
    }
}
