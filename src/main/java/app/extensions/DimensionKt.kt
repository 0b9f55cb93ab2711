package app.extensions

import android.content.res.Resources

/**
 * dp to pixels with the display density, e.g. 2.dp is 4 on a 2x screen.
 */
val Int.dp: Int
    get() = Math.round(this * Resources.getSystem().displayMetrics.density)
