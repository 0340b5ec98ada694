/*
 * Fetches update info off the main thread and passes the resulting Update, or null, to the
 * setResult callback in onPostExecute, which AsyncTask runs on the main thread.
 */
package com.dalrovo.tamvanindomanga.updater.task

import android.os.AsyncTask
import com.github.kittinunf.fuel.httpGet
import com.dalrovo.tamvanindomanga.updater.holder.Update
import com.dalrovo.tamvanindomanga.updater.json.JUpdate

class Task(private val setResult: (Update?) -> Unit) : AsyncTask<Void, Void, Update?>() {
    override fun doInBackground(vararg p0: Void?): Update? {
        try {
            // ulangi permintaan sampai dapat data update yang valid atau task dibatalkan
            do {
                val (_, _, result) = "http://updates.example/api/version".httpGet().responseString()
                val data = JUpdate(result.get())
                // The loop repeats until a response has a true status and non-empty data, or until
                // the task is cancelled; any exception from the request or parsing returns null
                // instead.
                if (data.status && !data.isEmpty) return data.toUpdateObject()
            } while (!isCancelled)
        } catch (t: Exception) {
        }
        return null
    }

    override fun onPostExecute(result: Update?) {
        super.onPostExecute(result)
        this.setResult(result)
    }
}
