/*
 * Parses a JSON response whose "Status" boolean and "Data" array describe chapters, then turns
 * each array element into a Chapter on request.
 */
package com.dalrovo.tamvanindomanga.jholder

import com.dalrovo.tamvanindomanga.holder.Chapter
import org.json.JSONArray
import org.json.JSONObject

class ChapterInfo(string: String){

    var isEmpty = true
    var status = false
    private lateinit var _objectData : JSONArray

    init {
        isEmpty = true
        val res = JSONObject(string)
        status = res.get("Status") as Boolean
        val data = res.get("Data") as JSONArray
        // An empty "Data" array leaves _objectData unset, so toListChapter must only be called
        // when isEmpty is false.
        if (data.length() > 0) {
            isEmpty = false
            _objectData = data
        } else {
            isEmpty = true
        }
    }

    fun toListChapter(): List<Chapter>{
        val listChapter = mutableListOf<Chapter>()

        for (i in 0 until _objectData.length()){
            val data = _objectData.getJSONObject(i)

            // Each field is cast to String, so a missing key or a non-string value throws.
            val idChapter = data.get("idChapter") as String
            val idManga = data.get("idManga") as String
            val title = data.get("title") as String
            val time_create = data.get("time_create") as String

            val chapter = Chapter(idChapter, idManga, title, time_create)
            listChapter.add(chapter)
        }

        return listChapter

    }

}
