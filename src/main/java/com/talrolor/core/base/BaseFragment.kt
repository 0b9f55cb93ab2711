/*
 * Subclasses supply a layout resource and two setup hooks. The view is inflated without being
 * attached to the container, since the FragmentManager attaches it.
 */
package com.talrolor.core.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Base page: inflates [getLayoutId], then calls [initView] and [initData] once the view exists.
 */
abstract class BaseFragment : Fragment() {
    abstract fun getLayoutId(): Int

    abstract fun initView()

    abstract fun initData()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both hooks run after super.onViewCreated, so views can be looked up there. initView runs
        // before initData, so data loading can rely on the views it set up.
        initView()
        initData()
    }
}
