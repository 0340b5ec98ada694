/*
 * Parses a JSON response whose "Data" array carries manga records, keeps only its first element
 * and converts it into a single Manga on demand.
 */
package com.dalrovo.tamvanindomanga.jholder

import com.dalrovo.tamvanindomanga.holder.Manga
import org.json.JSONArray
import org.json.JSONObject

class MangaInfo(string:String){

    var isEmpty = true
    var status = false
    private lateinit var _objectData : JSONObject

    init {
        isEmpty = true
        val res = JSONObject(string)
        status = res.get("Status") as Boolean
        val data = res.get("Data") as JSONArray
        if (data.length() > 0) {
            isEmpty = false
            // Elements after index 0 are ignored, and a non-object first element makes this cast
            // throw.
            _objectData = data.get(0) as JSONObject
        } else {
            isEmpty = true
        }
    }

    /**
     * Precondition: isEmpty is false, else _objectData is uninitialized and this throws.
     */
    fun toManga(): Manga{

        val link = _objectData.get("link") as String
        val idManga = _objectData.get("idManga") as String
        val cover = _objectData.get("cover") as String
        val title = _objectData.get("title") as String
        val altTitle = _objectData.get("altTitle") as String
        val year = _objectData.get("year") as String
        val author = _objectData.get("author") as String
        val artist = _objectData.get("artist") as String
        val genre = _objectData.get("genre") as String
        val sinopsis = _objectData.get("sinopsis") as String
        val time_create = _objectData.get("time_create") as String


        // idManga precedes link in the call, unlike the read order above.
        return Manga(idManga, link, title, cover, altTitle, year, author, artist, genre, sinopsis, time_create)
    }
}
