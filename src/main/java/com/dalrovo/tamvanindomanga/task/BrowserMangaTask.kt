package com.dalrovo.tamvanindomanga.task

import android.os.AsyncTask
import com.github.kittinunf.fuel.httpGet
import com.dalrovo.tamvanindomanga.holder.MiniManga
import com.dalrovo.tamvanindomanga.jholder.MangaBrowserInfo

/**
 * Fetches the manga list at link until a reply has status true and entries, then gives the
 * MiniManga list to setAdapter on the main thread.
 */
class BrowserMangaTask(private val link: String, private val setAdapter: (List<MiniManga>) -> Unit) : AsyncTask<Void, Void, List<MiniManga>>() {
    override fun doInBackground(vararg params: Void?): List<MiniManga> {
        while (true) {
            try {
                val result = link.httpGet().responseString()
                val data = MangaBrowserInfo(result.third.get())
                // A false status or an empty list loops straight into a new request, without the
                // pause taken after errors.
                if (data.status && !data.isEmpty) {
                    return data.toListMiniManga()
                }
                if(isCancelled) return ArrayList()
            } catch (e: Exception) {
                e.printStackTrace()
                Thread.sleep(1000)
                if(isCancelled) return ArrayList()
            }
        }
    }

    override fun onPostExecute(result: List<MiniManga>?) {
        super.onPostExecute(result)
        // doInBackground never returns null, so the !! holds.
        setAdapter(result!!)
    }
}
