/*
 * Stores a string and notifies the registered ChangeListener on every assignment, even when the
 * new value equals the old one.
 */
package com.dalrovo.tamvanindomanga.utils

class GenreVarListener {

    var string : String = ""
        set(value) {
            field = value
            if (this.listener != null) {
                listener!!.onChange()
            }

        }

    private var listener: ChangeListener? = null

    fun setListener(listener: ChangeListener?) {
        this.listener = listener
    }

    interface ChangeListener{
        fun onChange()
    }

}
