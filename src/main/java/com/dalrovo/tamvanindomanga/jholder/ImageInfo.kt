/*
 * Parses a JSON response with a "Status" boolean and a "Data" array of objects, and extracts each
 * object's "link" string in array order.
 */
package com.dalrovo.tamvanindomanga.jholder

import org.json.JSONArray
import org.json.JSONObject

class ImageInfo(string: String){

    var isEmpty = true
    var status = false
    private lateinit var _objectData : JSONArray

    init {
        isEmpty = true
        val res = JSONObject(string)
        status = res.get("Status") as Boolean
        val data = res.get("Data") as JSONArray
        if (data.length() > 0) {
            isEmpty = false
            _objectData = data
        } else {
            isEmpty = true
        }
    }

    /**
     * Call only when isEmpty is false, since _objectData is only assigned when "Data" has
     * elements.
     */
    fun toListString(): List<String>{
        val listLink = mutableListOf<String>()

        for (i in 0 until _objectData.length()){
            val data = _objectData.getJSONObject(i)

            val link = data.get("link") as String

            listLink.add(link)
        }

        return listLink

    }

}
