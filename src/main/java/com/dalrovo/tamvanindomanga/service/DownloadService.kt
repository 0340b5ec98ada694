package com.dalrovo.tamvanindomanga.service

import android.app.IntentService
import android.content.Intent
import android.os.Environment
import android.os.Handler
import android.os.Looper
import com.dalrovo.tamvanindomanga.holder.DownloadChapter
import com.dalrovo.tamvanindomanga.utils.BusStation
import com.dalrovo.tamvanindomanga.utils.InputOutput
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL

class DownloadService: IntentService("MangaDownloadService"){

    /**
     * Downloads are saved under this folder as title/titleChapter/file name, relative to external
     * storage.
     */
    private val fullPath = Environment.getExternalStorageDirectory().absolutePath + "/MangaIndonesia/Download"

    private lateinit var currentChapter: DownloadChapter

    override fun onHandleIntent(intent: Intent?) {
        // The loop never exits, so this call keeps the service thread busy and polls the queue
        // every 3 seconds when it is empty.
        while (true){
            val source = InputOutput()
            val lDChapter = source.getListDownloadChapter()
            if(lDChapter.isNotEmpty()){
                val dChapter = lDChapter[0]
                currentChapter = dChapter
                downloadListImage(dChapter)
                // The chapter leaves the queue only after every image has been fetched or can never
                // be (see downloadImageFromListLink), so a stopped service starts it again on the
                // next run.
                source.deleteDownloadChapter(dChapter)
            }else{
                Thread.sleep(3000)
            }
        }
    }

    private fun downloadListImage(chapter: DownloadChapter){
        currentChapter.status = DownloadChapter.Status.DOWNLOADING
        // Posts go through the main looper so bus subscribers get them on the UI thread.
        Handler(Looper.getMainLooper()).post(Runnable {
            BusStation.bus.post(currentChapter)
        })
        //download process, retrying failed images until each is saved or can never be
        var listFailed = downloadImageFromListLink(chapter.listImage)
        // Retries with no limit, e.g. while the network is down; a link the server no longer
        // has is not retried, so it can't hold up the chapter and the queue.
        while (listFailed.isNotEmpty()){
            // Resumes the progress count at the number already saved, e.g. 10 images with 3 failed
            // gives 7.
            val lP = chapter.listImage.size - listFailed.size
            listFailed = downloadImageFromListLink(listFailed, lP)
        }
        currentChapter.status = DownloadChapter.Status.DONE
        Handler(Looper.getMainLooper()).post(Runnable {
            BusStation.bus.post(currentChapter)
        })
    }

    private fun downloadImageFromListLink(lLink: List<String>, pos: Int = 0): MutableList<String>{
        val listFailed = mutableListOf<String>()
        var current = pos
        //check folder
        val file = File(fullPath)
        if (!file.exists()) {
            file.mkdir()
        }

        val mangaFolderPath = "$fullPath/${currentChapter.title}"
        val fManga = File(mangaFolderPath)
        val chapterFolderPath = "$mangaFolderPath/${currentChapter.titleChapter}"
        val fChapter = File(chapterFolderPath)
        // Titles come from the chapter data, so a name like ".." could point outside the download
        // folder; such a chapter saves nothing.
        if (!isInside(file, fManga) || !isInside(fManga, fChapter)) {
            return listFailed
        }

        if(!fManga.exists()){
            fManga.mkdir()
        }

        if(!fChapter.exists()){
            fChapter.mkdir()
        }

        for(link in lLink){
            try {
                val localSource = InputOutput()
                val outFile = File("$chapterFolderPath/${localSource.getFileNameWithExtension(link)}")
                // Skipped links are neither counted nor added to the failed list, so they are
                // never retried.
                if (!isInside(fChapter, outFile)) {
                    continue
                }
                // Both streams are closed by use, also when the copy fails.
                URL(link).openStream().use { input ->
                    FileOutputStream(outFile).use { os ->
                        val b = ByteArray(2048)
                        var length: Int = 0
                        while (input.read(b).also { length = it } != -1) {
                            os.write(b, 0, length)
                        }
                    }
                }
                current += 1
                currentChapter.status = DownloadChapter.Status.DOWNLOADING
                currentChapter.current = current
                Handler(Looper.getMainLooper()).post(Runnable {
                    BusStation.bus.post(currentChapter)
                })
            }catch (ex: Exception){
                // Any failure, network or file, queues the link for another try in the next pass,
                // except FileNotFoundException: the server no longer has the link (404 or 410), or
                // the file can't be made, and a retry would fail for ever.
                if (ex !is FileNotFoundException) listFailed.add(link)
                ex.printStackTrace()
            }
        }
        return listFailed
    }

    private fun isInside(base: File, target: File): Boolean {
        return try {
            // The trailing separator stops a sibling such as "Download2" from matching "Download".
            target.canonicalPath.startsWith(base.canonicalPath + File.separator)
        } catch (ex: IOException) {
            false
        }
    }
}
