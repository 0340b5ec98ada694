/*
 * Holds one release description, but only code takes part in comparison: isNewFrom is true when
 * this code is strictly greater than the other's, so equal codes such as 5 and 5 give false.
 */
package com.dalrovo.tamvanindomanga.updater.holder

class Update {

    var code = 0
    var version = ""
    var versionName = ""
    var note = ""
    var link = ""
    var title = ""

    constructor(code : Int, version : String = "", versionName : String = "",
                note : String = "", link : String = "", title : String = ""){
        this.code = code
        this.version = version
        this.versionName = versionName
        this.note = note
        this.link = link
        this.title = title
    }

    fun isNewFrom(update: Update) : Boolean{
        return this.code > update.code
    }
}
