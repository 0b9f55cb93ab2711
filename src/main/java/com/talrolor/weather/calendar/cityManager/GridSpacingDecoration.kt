package com.talrolor.weather.calendar.cityManager

import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView
import app.extensions.dp

// Custom ItemDecoration

class GridSpacingDecoration : RecyclerView.ItemDecoration() {
    /**
     * Horizontal offsets depend only on the column, so every row lines up.
     */
    override fun getItemOffsets(
        outRect: Rect,
        itemPosition: Int,
        parent: RecyclerView
    ) {
        // Apply unique spacing based on Column Index
        outRect.bottom = 2.dp // Vertical spacing stays consistent

        // Assumes three columns counted from position zero; each gap between neighbours adds to
        // 3dp (2 + 1), while outer edges get none.
        when (itemPosition % 3) {
            0 -> {
                outRect.right = 2.dp // Left column moves away from middle
            }
            // 1dp per side pairs with the 2dp on each neighbour.
            1 -> {
                outRect.left = 1.dp  // Middle column fits snugly
                outRect.right = 1.dp
            }
            2 -> {
                outRect.left = 2.dp  // Right column moves away from middle
            }
        }
    }
}
