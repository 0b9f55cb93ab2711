/*
 * Passes the chosen menu items to the LifeIndexListView inside the section and switches the
 * section's visibility.
 */
package com.talrolor.weather.calendar.wholder

import android.view.View
import android.view.ViewGroup
import com.talrolor.weather.calendar.R
import com.talrolor.weather.calendar.day.MenuItem
import com.talrolor.weather.calendar.widget.LifeIndexListView

/**
 * The life-index tiles; each opens its page.
 */
class LifeIndexHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.life_index_layout) {
    fun setShown(shown: Boolean) {
        itemView.visibility = if (shown) View.VISIBLE else View.GONE
    }

    fun bindLifeIndex(items: List<MenuItem>) {
        // Binding always shows the section, which undoes an earlier setShown(false).
        setShown(true)
        itemView.findViewById<LifeIndexListView>(R.id.life_index_list).setItems(items)
    }
}
