package com.talrolor.core.base

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity

/**
 * Base screen: sets [layoutId] as the content view, then calls [onPrepare] and [onReady].
 */
abstract class BaseActivity : AppCompatActivity() {
    abstract val layoutId: Int

    abstract fun onPrepare()

    abstract fun onReady()

    /**
     * Views are looked up on each call; subclasses may override this to cache them, and clearViews
     * is the matching hook to drop that cache.
     */
    open fun findCachedView(id: Int): View? = findViewById(id)

    open fun clearViews() {
    }

    /**
     * setContentView runs before onPrepare, so findViewById in onPrepare and onReady already sees
     * the inflated layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        onPrepare()
        onReady()
    }
}
