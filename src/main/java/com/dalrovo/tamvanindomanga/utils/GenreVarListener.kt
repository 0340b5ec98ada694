package com.dalrovo.tamvanindomanga.utils

class GenreVarListener {

    var string : String = ""
        set(value) {
            field = value
            if (this.listener != null) {
                listener!!.onChange()
            }

        }

    var listener: ChangeListener? = null

    interface ChangeListener{
        fun onChange()
    }

}
