package com.talrolor.weather.calendar.calendar.wholder

import android.view.ViewGroup
import com.talrolor.weather.calendar.R
import com.talrolor.weather.calendar.wholder.BaseViewHolder
import com.talrolor.weather.calendar.wholder.CalendarDayPresenter
import java.util.Calendar

/**
 * The month calendar section of the weather page: week header and a three-page month pager,
 * filled by CalendarDayPresenter (the host context must be a LifecycleOwner).
 */
class CalendarViewHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.calendar_view_layout) {
    /**
     * Looked up inside the inflated item layout, so calendar_view_layout must contain both
     * month_flow and week_head, or the presenter gets null views.
     */
    private val presenter = CalendarDayPresenter(
        itemView.findViewById(R.id.month_flow),
        itemView.findViewById(R.id.week_head),
        null
    )

    /**
     * Shows the day's month and selects the day.
     */
    fun selectDay(calendar: Calendar) {
        presenter.selectDate(calendar)
    }
}
