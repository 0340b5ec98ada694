/*
 * Reads one flat JSON object with "Id", "Image", "Link" and "Status" string fields and wraps the
 * first three in a Banner.
 */
package com.dalrovo.tamvanindomanga.jholder

import com.dalrovo.tamvanindomanga.holder.Banner
import org.json.JSONObject

class JBanner(jString: String){

    var isEmpty = true
    private lateinit var banner: Banner

    init {
        isEmpty = true
        val res = JSONObject(jString)
        val id = res.get("Id") as String
        val image = res.get("Image") as String
        val link = res.get("Link") as String
        val status = res.get("Status") as String
        banner = Banner(id, image, link)
        // Reached only if every lookup and cast above succeeded.
        isEmpty = false
    }

    fun toBanner(): Banner?{
        return banner
    }

}
