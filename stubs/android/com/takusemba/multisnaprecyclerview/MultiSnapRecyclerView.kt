/*
 * Stand-in for the snapping list library, which is not served: a RecyclerView whose horizontal
 * scroll settles on an item.
 */
package com.takusemba.multisnaprecyclerview

import android.content.Context
import android.support.v7.widget.LinearSnapHelper
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet

class MultiSnapRecyclerView(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
    init {
        LinearSnapHelper().attachToRecyclerView(this)
    }
}
