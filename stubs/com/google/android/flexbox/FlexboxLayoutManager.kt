// Stand-in for the flexbox library's FlexboxLayoutManager, which no registry here serves. It lays the
// items out in rows, left to right, wrapping at the width; every item is laid out, in order, so the
// RecyclerView's child i is item i.
package com.google.android.flexbox

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

class FlexboxLayoutManager(context: Context, flexDirection: Int) : RecyclerView.LayoutManager() {

    /** 2 (CENTER) centres each row; any other value starts it at the left. */
    var justifyContent = 0

    /** The most rows; once they are all begun, further items stay on the last one. */
    var maxLine = -1

    override fun generateDefaultLayoutParams() =
            RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        val space = width - paddingLeft - paddingRight
        val row = ArrayList<View>()
        var top = paddingTop
        var rowWidth = 0
        var rowHeight = 0
        var lines = 1
        fun placeRow() {
            var left = paddingLeft + if (justifyContent == 2) (space - rowWidth) / 2 else 0
            for (view in row) {
                val right = left + getDecoratedMeasuredWidth(view)
                layoutDecorated(view, left, top, right, top + getDecoratedMeasuredHeight(view))
                left = right
            }
        }
        for (position in 0 until state.itemCount) {
            val view = recycler.getViewForPosition(position)
            addView(view)
            measureChildWithMargins(view, 0, 0)
            val viewWidth = getDecoratedMeasuredWidth(view)
            if (row.isNotEmpty() && rowWidth + viewWidth > space && (maxLine < 0 || lines < maxLine)) {
                placeRow()
                top += rowHeight
                row.clear()
                rowWidth = 0
                rowHeight = 0
                lines++
            }
            row.add(view)
            rowWidth += viewWidth
            rowHeight = maxOf(rowHeight, getDecoratedMeasuredHeight(view))
        }
        placeRow()
    }
}
