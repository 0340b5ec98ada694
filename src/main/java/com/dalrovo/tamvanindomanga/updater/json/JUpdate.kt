/*
 * Parses a JSON update response into an Update. Status must be a JSON boolean; only when it is
 * true are the six string fields read, with Code converted by toInt, so a missing key, a
 * non-string value or a non-numeric code throws. Otherwise update stays uninitialized and
 * toUpdateObject returns null rather than reading it.
 */
package com.dalrovo.tamvanindomanga.updater.json

import com.dalrovo.tamvanindomanga.updater.holder.Update
import org.json.JSONObject

class JUpdate(jString : String) {

    var status : Boolean
    var isEmpty : Boolean = true
    private lateinit var update : Update

    init {
        val res = JSONObject(jString)
        status = res.get("Status") as Boolean
        if (status){
            val code = res.get("Code") as String
            val version = res.get("Version") as String
            val name = res.get("VersionName") as String
            val note = res.get("Note") as String
            val link = res.get("Link") as String
            val title = res.get("Title") as String

            update = Update(code.toInt(), version, name, note, link, title)
            isEmpty = false
        }
    }

    fun toUpdateObject() : Update?{
        if (status)
            return update
        return null
    }
}
