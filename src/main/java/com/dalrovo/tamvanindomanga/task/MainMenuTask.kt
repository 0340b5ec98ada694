/*
 * Fetches a manga list from the given link in the background and hands it, with the genre string,
 * to setAdapter on the UI thread. The request repeats until the parsed response has a true status
 * and is non-empty; each exception is printed and followed by a one-second pause. Cancellation
 * returns an empty list.
 */
package com.dalrovo.tamvanindomanga.task

import android.os.AsyncTask
import com.github.kittinunf.fuel.httpGet
import com.dalrovo.tamvanindomanga.holder.Manga
import com.dalrovo.tamvanindomanga.jholder.MainMenuInfo

class MainMenuTask(private val link:String, private val genre : String,
                   private val setAdapter : (List<Manga>, String)->Unit): AsyncTask<Void, Void, List<Manga>>() {

    override fun onPreExecute() {
        super.onPreExecute()
    }

    override fun doInBackground(vararg p0: Void?): List<Manga> {
        // Retry until the data arrives or the task is cancelled
        while (true){
            try {
                val request = link.httpGet().responseString()
                val result = request.third.get()

                val data = MainMenuInfo(result)
                if (data.status && !data.isEmpty){
                    return data.toListManga()
                }

                if (isCancelled)
                    return ArrayList()
            }catch (e : Exception){
                e.printStackTrace()
                Thread.sleep(1000)
                if (isCancelled)
                    return ArrayList()
                continue
            }
        }
    }

    override fun onPostExecute(result: List<Manga>?) {
        super.onPostExecute(result)
        // doInBackground returns a non-null list on every path, which this !! relies on.
        setAdapter.invoke(result!!, genre)
    }
}
