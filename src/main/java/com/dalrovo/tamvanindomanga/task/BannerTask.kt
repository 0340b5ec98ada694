/*
 * Loads the banner JSON off the main thread, parses it with JBanner and passes the Banner to the
 * callback on the main thread.
 */
package com.dalrovo.tamvanindomanga.task

import android.os.AsyncTask
import com.github.kittinunf.fuel.httpGet
import com.dalrovo.tamvanindomanga.holder.Banner
import com.dalrovo.tamvanindomanga.jholder.JBanner

class BannerTask(private val setBanner: (Banner?) -> Unit) : AsyncTask<Void, Void, Banner?>() {
    override fun doInBackground(vararg params: Void?): Banner? {
        val bannerUrl = "http://manga-server.example/banner"
        // Retries every second until a response parses or the task is cancelled.
        while (true) {
            try {
                val result = bannerUrl.httpGet().responseString()
                // get() throws on a failed request, so network and parse errors both take the
                // retry path.
                val obj = JBanner(result.third.get())
                if (isCancelled) return null
                return obj.toBanner()
            } catch (ex: Exception) {
                ex.printStackTrace()
                Thread.sleep(1000)
                if (isCancelled) return null
            }
        }
    }

    /**
     * AsyncTask skips this method once the task is cancelled, so the null returns above never
     * reach setBanner.
     */
    override fun onPostExecute(result: Banner?) {
        super.onPostExecute(result)
        setBanner(result)
    }
}
