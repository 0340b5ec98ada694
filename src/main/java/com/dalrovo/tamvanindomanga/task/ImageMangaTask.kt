package com.dalrovo.tamvanindomanga.task

import android.os.AsyncTask
import com.github.kittinunf.fuel.httpGet
import com.dalrovo.tamvanindomanga.jholder.ImageInfo

/**
 * Fetches the image links of chapter idChapter in the background and passes them on the main
 * thread to setListImage, if one was given; subclasses can override onPostExecute to use the list
 * differently.
 */
open class ImageMangaTask(private var idChapter: String, private var setListImage: ((List<String>) -> Unit)? = null) : AsyncTask<Void, Void, List<String>>() {
    override fun onPostExecute(result: List<String>) {
        super.onPostExecute(result)
        setListImage?.invoke(result)
    }

    override fun doInBackground(vararg params: Void?): List<String> {
        while (true) {
            try {
                val result = "http://manga-server.example/api/image/$idChapter".httpGet().responseString()
                val obj = ImageInfo(result.third.get())
                // An empty or failed reply is requested again until it has links or the task is
                // cancelled.
                if (obj.status && !obj.isEmpty) {
                    return obj.toListString()
                }
                if(isCancelled) return ArrayList()
            } catch (e: Exception) {
                e.printStackTrace()
                Thread.sleep(1000)
                if(isCancelled) return ArrayList()
            }
        }
    }
}
