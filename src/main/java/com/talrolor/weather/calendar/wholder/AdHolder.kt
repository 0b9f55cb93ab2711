package com.talrolor.weather.calendar.wholder

import android.view.ViewGroup
import com.talrolor.weather.calendar.R

/**
 * Ad slot stand-in: an empty main.weater.AdHolder frame, which stays collapsed.
 */
class AdHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.ad_holder_layout)
