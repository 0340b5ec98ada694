/*
 * Holds a boolean and passes it to the registered listener when somethingChanged is called; with
 * no listener set, nothing happens.
 */
package com.dalrovo.tamvanindomanga.utils

class ChangeListener(b: Boolean) {
    internal var boo: Boolean = false
    private var l: listener? = null

    init{
        this.boo = b
    }

    fun setChangeListener(mListener: listener) {
        this.l = mListener
    }

    fun somethingChanged() {
        if (l != null) {
            l!!.onChange(this.boo)
        }
    }

    interface listener {
        fun onChange(b: Boolean)
    }
}
