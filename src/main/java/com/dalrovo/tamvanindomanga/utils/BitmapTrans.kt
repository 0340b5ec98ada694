/*
 * Picasso transformation that only logs the bitmap's width and height and returns the same bitmap
 * unchanged, under the cache key "square()".
 */
package com.dalrovo.tamvanindomanga.utils

import android.graphics.Bitmap
import android.util.Log
import com.squareup.picasso.Transformation

class BitmapTrans: Transformation{

    override fun key(): String {
        return "square()"
    }

    override fun transform(source: Bitmap): Bitmap {
        Log.d("PICASSO", "${source.getWidth()}:${source.getHeight()}")
        return source;
    }
}
