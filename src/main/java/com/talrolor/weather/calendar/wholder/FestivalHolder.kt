/*
 * Lists the given festivals' names on one line, separated by two spaces: names A and B read "A
 * B".
 */
package com.talrolor.weather.calendar.wholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talrolor.weather.calendar.R
import com.talrolor.weather.calendar.provider.FestivalRepository

/**
 * The festivals of the selected day; hidden on a day without any.
 */
class FestivalHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.festival_layout) {
    fun bindFestivals(festivals: List<FestivalRepository.Festival>?) {
        // A null list and an empty one both hide the section, and every non-empty bind sets
        // VISIBLE again in case an earlier bind hid it.
        if (festivals.isNullOrEmpty()) {
            itemView.visibility = View.GONE
            return
        }
        itemView.visibility = View.VISIBLE
        itemView.findViewById<TextView>(R.id.festival_names).text = festivals.joinToString("  ") { it.name }
    }
}
