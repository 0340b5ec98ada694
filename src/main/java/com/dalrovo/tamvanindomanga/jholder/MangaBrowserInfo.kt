/*
 * Parses a JSON response whose "Data" array lists manga summaries and builds a MiniManga from each
 * element's id, cover, title and genre.
 */
package com.dalrovo.tamvanindomanga.jholder

import com.dalrovo.tamvanindomanga.holder.MiniManga
import org.json.JSONArray
import org.json.JSONObject

class MangaBrowserInfo(string: String){

    var isEmpty = true
    var status = false
    private lateinit var _objectData : JSONArray

    init {
        isEmpty = true
        val res = JSONObject(string)
        status = res.get("Status") as Boolean
        val data = res.get("Data") as JSONArray
        // When "Data" is empty _objectData stays unassigned, so callers check isEmpty before
        // toListMiniManga.
        if (data.length() > 0) {
            isEmpty = false
            _objectData = data
        } else {
            isEmpty = true
        }
    }

    fun toListMiniManga(): List<MiniManga>{
        val listMiniManga = mutableListOf<MiniManga>()

        for (i in 0 until _objectData.length()){
            val data = _objectData.getJSONObject(i)

            val idManga = data.get("idManga") as String
            val cover = data.get("cover") as String
            val title = data.get("title") as String
            val genre = data.get("genre") as String


            // Title is passed first and idManga third, not in the order the fields are read.
            val mangaInfo = MiniManga(title, cover, idManga, genre)
            listMiniManga.add(mangaInfo)
        }

        return listMiniManga

    }

}
