package com.dalrovo.tamvanindomanga.task

import android.os.AsyncTask
import com.github.kittinunf.fuel.Fuel
import com.dalrovo.tamvanindomanga.holder.DownloadChapter
import com.dalrovo.tamvanindomanga.utils.InputOutput
import java.io.File

/**
 * Downloads the images of each WAITING chapter into pathSaveFile, marking it DOWNLOADING and then
 * DONE. The chapter objects are changed in place, and the whole list is republished after every
 * image and every chapter, so setNewListDownloadChapter sees each step on the main thread. The
 * result is always -1, also on cancel.
 */
class DownloadChapterTask(var listDownloadChapter: List<DownloadChapter>, private var pathSaveFile: String, private var setNewListDownloadChapter: (List<DownloadChapter>) -> Unit) : AsyncTask<Void, List<DownloadChapter>, Int>() {
    override fun onProgressUpdate(vararg values: List<DownloadChapter>) {
        super.onProgressUpdate(*values)
        // Only the first value is used; each publishProgress call here passes exactly one list.
        setNewListDownloadChapter(values[0])
    }

    override fun doInBackground(vararg params: Void?): Int {
        while (true) {
            try {
                for(i in 0 until listDownloadChapter.size){
                    if(listDownloadChapter[i].status == DownloadChapter.Status.WAITING){
                        listDownloadChapter[i].status = DownloadChapter.Status.DOWNLOADING
                        for(j in 0 until listDownloadChapter[i].listImage.size){
                            // current counts the images attempted, starting at 1, so for 10 images
                            // it ends at 10 even when some failed.
                            listDownloadChapter[i].current = j+1
                            try {
                                val source = InputOutput()
                                // Each image is saved under its own file name in the save path;
                                // response() runs the request here, on the task's thread.
                                Fuel.download(listDownloadChapter[i].listImage[j]).destination { response, url ->
                                    File(pathSaveFile, source.getFileNameWithExtension(listDownloadChapter[i].listImage[j]))
                                }.response()
                            }catch (ex: Exception){
                                // A failed image is not retried: after a one-second pause the loop
                                // moves on to the next one.
                                ex.printStackTrace()
                                Thread.sleep(1000)
                            }
                            publishProgress(listDownloadChapter)
                            if(isCancelled) return -1
                        }
                        // Only chapters that were WAITING are marked DONE; the others keep their
                        // status.
                        listDownloadChapter[i].status = DownloadChapter.Status.DONE
                        publishProgress(listDownloadChapter)
                        if(isCancelled) return -1
                    }
                }
                return -1
            } catch (e: Exception) {
                e.printStackTrace()
                Thread.sleep(1000)
            }
        }
    }

}
