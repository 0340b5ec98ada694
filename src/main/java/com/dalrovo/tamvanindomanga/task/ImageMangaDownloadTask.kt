package com.dalrovo.tamvanindomanga.task

import com.dalrovo.tamvanindomanga.holder.DownloadChapter

/**
 * Reuses ImageMangaTask's fetch of a chapter's image links and, with no list callback, wraps them
 * into a WAITING DownloadChapter at position 0 for setDownloadChapter.
 */
class ImageMangaDownloadTask(idChapter: String, private var titleChapter: String, private var titleManga: String, private var setDownloadChapter: (DownloadChapter) -> Unit) : ImageMangaTask(idChapter,null) {
    override fun onPostExecute(result: List<String>) {
        super.onPostExecute(result)
        setDownloadChapter(DownloadChapter(titleManga,titleChapter,result, DownloadChapter.Status.WAITING,0))
    }
}
