package com.talrolor.weather.calendar.wholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.talrolor.weather.calendar.wholder.mode.DisplayMode

/**
 * A section of the weather page: inflates [layoutId] into [itemView]; MainLayout adds the view.
 */
open class BaseViewHolder(parent: ViewGroup, layoutId: Int) {
    /**
     * With attachToRoot false, parent only supplies layout params; the view is not added here.
     */
    val itemView: View = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)

    /**
     * The default binds nothing; subclasses override it as they need.
     */
    open fun bindData(displayMode: DisplayMode) {
    }
}
