/*
 * Parses a JSON response whose "Data" array holds full manga records and converts each record into
 * a Manga, keeping array order.
 */
package com.dalrovo.tamvanindomanga.jholder

import com.dalrovo.tamvanindomanga.holder.Manga
import org.json.JSONArray
import org.json.JSONObject

class MainMenuInfo(string: String){

    var isEmpty = true
    var status = false
    private lateinit var _objectData : JSONArray

    init {
        isEmpty = true
        val res = JSONObject(string)
        // JSONObject.get throws if "Status" or "Data" is absent, and the casts throw if their
        // types differ.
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
     * Only valid when isEmpty is false; otherwise the lateinit _objectData is unset and reading it
     * throws.
     */
    fun toListManga(): List<Manga>{
        val listManga = mutableListOf<Manga>()

        for (i in 0 until _objectData.length()){
            val data = _objectData.getJSONObject(i)

            // Every one of these eleven keys must be present and hold a string in each element, or
            // the whole conversion throws.
            val link = data.get("link") as String
            val idManga = data.get("idManga") as String
            val cover = data.get("cover") as String
            val title = data.get("title") as String
            val altTitle = data.get("altTitle") as String
            val year = data.get("year") as String
            val author = data.get("author") as String
            val artist = data.get("artist") as String
            val genre = data.get("genre") as String
            val sinopsis = data.get("sinopsis") as String
            val time_create = data.get("time_create") as String

            // idManga is passed before link, unlike the read order above.
            val manga = Manga(idManga, link, title, cover, altTitle, year, author, artist, genre, sinopsis, time_create)
            listManga.add(manga)
        }

        return listManga

    }

}
