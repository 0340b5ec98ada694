/*
 * Stand-in for the Fabric crash-reporting service, which is not to be had here: with() takes the
 * kits and reports nothing anywhere.
 */
package io.fabric.sdk.android

import android.content.Context

object Fabric {
    @JvmStatic
    fun with(context: Context, vararg kits: Any): Fabric = this
}
