/*
 * Stand-in for the zoomable image view library, which is not served: the reader shows each page
 * in it as in a plain ImageView.
 */
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class PhotoView(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs)
