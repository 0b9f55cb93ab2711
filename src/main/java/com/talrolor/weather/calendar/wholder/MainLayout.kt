/*
 * Builds its children from a WeatherAdapter's items, keeping one holder per item type and binding
 * it again on every rebuild. setDataAdapter only stores the adapter; rebuildChildren then clears
 * the views and adds one holder view per item, in the adapter's order.
 */
package com.talrolor.weather.calendar.wholder

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.LinearLayout
import com.talrolor.weather.calendar.utils.DisplayUtils

class MainLayout constructor(
    context: Context?, attrs: AttributeSet?
) : LinearLayout(context, attrs) {
    private val paint = Paint()
    /**
     * Keyed by item type and kept across rebuilds, so each type is created once.
     */
    private val mHolderCache = HashMap<Int, BaseViewHolder>()

    var adapter: WeatherAdapter? = null

    init {
        clipChildren = false
        clipToPadding = false
        paint.color = Color.TRANSPARENT
    }

    /**
     * Returns null when no holder of that type has been built yet.
     */
    fun <T> getViewHolder(type: Int): T? {
        return try {
            (mHolderCache[type] as T?)
        } catch (ex: ClassCastException) {
            null
        }
    }

    fun rebuildChildren() {
        this.removeAllViews()
        // With no adapter the layout stays empty.
        if (adapter == null) {
            return
        }
        for ((index, modeDisplay) in adapter!!.items.withIndex()) {
            var holder = mHolderCache[modeDisplay.type]
            if (holder == null) {
                holder = adapter!!.onCreateViewHolder(this, modeDisplay.type)
                mHolderCache[modeDisplay.type] = holder
            }
            // Binding is by the item's index in the adapter list.
            adapter!!.onBindViewHolder(holder, index)
            val view = holder.itemView
            // Lets code find the holder from its view.
            view.tag = holder
            this.addView(view)
        }
    }

    override fun dispatchDraw(canvas: Canvas?) {
        // Fills from 30dp down to the bottom before the children draw, using the transparent paint
        // set in init.
        canvas?.drawRect(
            0f,
            DisplayUtils.dpToPx(
                context,
                30f
            ) * 1f, this.width * 1f, this.height * 1f, paint
        )
        super.dispatchDraw(canvas)
    }

    /**
     * Children only change on the next rebuildChildren call.
     */
    fun setDataAdapter(adapter: WeatherAdapter) {
        this.adapter = adapter
    }
}
