/*
 * A FrameLayout that inflates the no-weather-data layout into itself from each constructor and
 * lets code in the same module set its message text.
 */
package com.talrolor.weather.calendar.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView

import com.talrolor.weather.calendar.R

class WishView : FrameLayout {
    constructor(ctx: Context) : super(ctx) {
        inflateLayout(ctx)
    }

    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs) {
        inflateLayout(ctx)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflateLayout(context)
    }

    private fun inflateLayout(context: Context) {
        // With attachToRoot set to true, the inflated root becomes a child of this view, which is
        // what lets setText find tv_content with findViewById.
        LayoutInflater.from(context).inflate(R.layout.noweather_data_layout, this, true)
    }

    internal fun setText(content: String) {
        val textView = findViewById<TextView>(R.id.tv_content)
        textView.setText(content)
    }
}
