/*
 * Loads one manga's details and then its chapter list off the main thread from two endpoints keyed
 * by idManga. The manga goes to publishProgress once its response has a true status and is
 * non-empty, so setManga runs on the UI thread before chapters are requested; the chapters reach
 * setChapter through onPostExecute. Any exception is printed, then followed by a one-second pause
 * and a retry; cancellation ends the loops with an empty list.
 */
package com.dalrovo.tamvanindomanga.task

import android.os.AsyncTask
import com.github.kittinunf.fuel.httpGet
import com.dalrovo.tamvanindomanga.holder.Chapter
import com.dalrovo.tamvanindomanga.holder.Manga
import com.dalrovo.tamvanindomanga.jholder.ChapterInfo
import com.dalrovo.tamvanindomanga.jholder.MangaInfo

class InfoMangaTask(val idManga : String, private val setManga : (Manga) -> Unit,
                    private val setChapter : (List<Chapter>)-> Unit): AsyncTask<Void, Manga, List<Chapter>>() {


    override fun doInBackground(vararg p0: Void?) : List<Chapter>{
        // Retry until the data arrives or the task is cancelled
        while (true){
            try {
                val request = "http://api.example/api/manga/".plus(idManga).httpGet().responseString()
                val result = request.third.get()

                val dataManga = MangaInfo(result)
                if (dataManga.status && !dataManga.isEmpty){
                    publishProgress(dataManga.toManga())
                    // Only the chapter request repeats here; an exception in it goes to the outer
                    // catch, which then fetches and publishes the manga again.
                    while (true){
                        val requestChapter = "http://api.example/api/chapter/".plus(idManga).httpGet().responseString()
                        val resultChapter = requestChapter.third.get()

                        val dataChapter = ChapterInfo(resultChapter)
                        if (dataChapter.status && !dataChapter.isEmpty)
                            return dataChapter.toListChapter()

                        // This break only leaves the inner loop; the check below then ends the
                        // task.
                        if (isCancelled)
                            break
                    }
                }

                if (isCancelled)
                    break
            }catch (e : Exception){
                e.printStackTrace()
                Thread.sleep(1000)
                if (isCancelled)
                    break
                continue
            }
        }

        return ArrayList()
    }

    override fun onProgressUpdate(vararg values: Manga) {
        super.onProgressUpdate(*values)
        setManga.invoke(values[0])
    }

    override fun onPostExecute(result: List<Chapter>) {
        super.onPostExecute(result)
        setChapter.invoke(result)
    }

}
