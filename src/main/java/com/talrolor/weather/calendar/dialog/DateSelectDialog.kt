/*
 * Lets the user pick a year and month starting from a given date, then hands the resulting date to
 * a callback. The constructor copies the date into calendarSelect set to day 1, the two pickers
 * write into it as they change, and confirm restores the original day of month when that month has
 * it. show and dismiss run fade and slide animations, and dismiss only really closes once the
 * background fade ends.
 */
package com.talrolor.weather.calendar.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.talrolor.core.base.BaseDialog
import com.talrolor.weather.calendar.R
import com.talrolor.weather.calendar.widget.NumberPicker
import java.util.Calendar

class DateSelectDialog(ctx: Context, calendar: Calendar) :
    BaseDialog(ctx, R.style.Date_Select_Style) {
    /**
     * A separate copy, so picker changes never touch the caller's Calendar; the callback receives
     * this same instance.
     */
    var calendarSelect = Calendar.getInstance()
    /**
     * Day of month of the passed date, kept aside because calendarSelect stays on day 1 while
     * picking.
     */
    var day = 1
    var callback: ((calendar: Calendar) -> Unit)? = null
    /**
     * Set by the first dismiss and never reset, so taps during the 200 ms fade don't start a
     * second animation.
     */
    var isDismiss = false

    init {
        calendarSelect.timeInMillis = calendar.timeInMillis
        day = calendar[Calendar.DAY_OF_MONTH]
        // Work on the first of the month while picking; the chosen day is applied on confirm.
        calendarSelect[Calendar.DAY_OF_MONTH] = 1
    }

    fun withCallback(cb: (calendar: Calendar) -> Unit): DateSelectDialog {
        this.callback = cb
        return this
    }

    override fun dismiss() {
        if (isDismiss) {
            return
        }
        isDismiss = true
        val animation = AlphaAnimation(1f, 0f)
        animation.duration = 200
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                findViewById<LinearLayout>(R.id.content_view).clearAnimation()
                findViewById<View>(R.id.bg_animation).clearAnimation()
                // Calls the superclass dismiss to actually close; calling dismiss() here would
                // return early because isDismiss is already true.
                super@DateSelectDialog.dismiss()
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

        })
        findViewById<View>(R.id.bg_animation).startAnimation(animation)
        findViewById<LinearLayout>(R.id.content_view).startAnimation(
            AnimationUtils.loadAnimation(context, R.anim.login_dialog_out)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.date_select_dialog_layout)

        findViewById<NumberPicker>(R.id.year).setFormatter { value -> value.toString() }
        findViewById<NumberPicker>(R.id.month).setFormatter { value -> value.toString() }

        findViewById<NumberPicker>(R.id.year).minValue = 1901
        findViewById<NumberPicker>(R.id.year).maxValue = 2099
        findViewById<NumberPicker>(R.id.year).value = calendarSelect[Calendar.YEAR]

        findViewById<NumberPicker>(R.id.month).minValue = 1
        findViewById<NumberPicker>(R.id.month).maxValue = 12
        // Calendar.MONTH counts from 0 while the picker shows 1 to 12, hence +1 here and -1 in the
        // listener.
        findViewById<NumberPicker>(R.id.month).value = calendarSelect[Calendar.MONTH] + 1

        findViewById<NumberPicker>(R.id.year).setOnValueChangedListener { picker, oldVal, newVal ->
            calendarSelect[Calendar.YEAR] = newVal
        }

        // With the day held at 1, setting the month can't roll over; a lenient Calendar on 31
        // January set to February would land in March.
        findViewById<NumberPicker>(R.id.month).setOnValueChangedListener { picker, oldVal, newVal ->
            calendarSelect[Calendar.MONTH] = newVal - 1
        }

        findViewById<RelativeLayout>(R.id.root).setOnClickListener {
            dismiss()
        }

        findViewById<TextView>(R.id.cancel).setOnClickListener {
            dismiss()
        }

        findViewById<TextView>(R.id.sure).setOnClickListener {
            // If the month is too short the day stays 1: day 31 with February 2023 (28 days) gives
            // 1 February.
            if (day <= calendarSelect.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                calendarSelect[Calendar.DAY_OF_MONTH] = day
            }
            callback?.invoke(calendarSelect)
            dismiss()
        }
    }

    override fun show() {
        super.show()
        findViewById<LinearLayout>(R.id.content_view).startAnimation(
            AnimationUtils.loadAnimation(
                context,
                R.anim.login_dialog_in
            )
        )
        val animation = AlphaAnimation(0f, 1f)
        animation.duration = 200
        // Keeps the background at full opacity after the fade-in instead of snapping back.
        animation.fillAfter = true
        findViewById<View>(R.id.bg_animation).startAnimation(animation)
    }

}
