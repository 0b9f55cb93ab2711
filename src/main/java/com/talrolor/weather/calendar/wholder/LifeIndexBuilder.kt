package com.talrolor.weather.calendar.wholder

import com.talrolor.weather.calendar.day.MenuItem
import com.talrolor.weather.calendar.widget.LifeIndexListView

/**
 * Turns the life-index menu into the tiles to show: the visible items in their order, at most
 * LifeIndexListView.MAX_ITEMS.
 */
class LifeIndexBuilder private constructor() {

    fun build(items: List<MenuItem>): List<MenuItem> =
        items.filter { it.visible }.sortedBy { it.order }.take(LifeIndexListView.MAX_ITEMS)

    companion object {
        private val INSTANCE = LifeIndexBuilder()

        @JvmStatic
        fun instance(): LifeIndexBuilder = INSTANCE
    }
}
