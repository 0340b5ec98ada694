/*
 * Carries image-count and byte progress and copies both onto two progress bars.
 */
package com.dalrovo.tamvanindomanga.holder

import android.widget.ProgressBar

class ProgressValue (var totalImage: Int, var currentImage: Int, var maxProgByte: Int,var valueByte: Int) {
    /**
     * Each max is set before its progress, because ProgressBar clamps progress to the current max.
     */
    fun setProgressBar(progTotal: ProgressBar, progByte: ProgressBar){
        progByte.max = maxProgByte
        progByte.progress = valueByte
        progTotal.max = totalImage
        progTotal.progress = currentImage
    }
}
