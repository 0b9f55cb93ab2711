/*
 * setup gives the bar its titles, routes taps to selectTab and shows tab 0. selectTab hides the
 * current fragment and shows the target, creating it on first use under a tag built from its
 * index. It then commits at once and records the index, and currentFragment finds the shown
 * fragment by that tag. With one title, only tab 0 can be reached from the bar.
 */
package com.talrolor.weather.calendar.main

import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Shows one fragment per bottom tab in the container; tab 0 is the weather page.
 */
class TabManager private constructor(
    private val fm: FragmentManager,
    private val tabs: MainTabLayout?,
    private val containerId: Int,
    parent: LinearLayout?
) {
    private val titles = listOf("天气")
    private var current = -1

    fun setup() {
        tabs?.setTabs(titles)
        tabs?.onTabClick = { selectTab(it) }
        selectTab(0)
    }

    fun selectTab(index: Int) {
        // Reselecting the shown tab does nothing.
        if (index == current) return
        val transaction = fm.beginTransaction()
        currentFragment()?.let { transaction.hide(it) }
        val fragment = fm.findFragmentByTag(tag(index))
        if (fragment == null) {
            transaction.add(containerId, newFragment(index), tag(index))
        } else {
            transaction.show(fragment)
        }
        // The commit runs immediately, so the next findFragmentByTag sees the added fragment.
        // State loss is allowed, so a switch made after state saving is not restored.
        transaction.commitNowAllowingStateLoss()
        current = index
        tabs?.setSelected(index)
    }

    fun currentFragment(): Fragment? = if (current < 0) null else fm.findFragmentByTag(tag(current))

    private fun tag(index: Int) = "main_tab_$index"

    private fun newFragment(index: Int): Fragment = WeatherFragment()

    companion object {
        @JvmStatic
        fun create(fm: FragmentManager, tabs: MainTabLayout?, containerId: Int, parent: LinearLayout?): TabManager =
            TabManager(fm, tabs, containerId, parent)
    }
}
