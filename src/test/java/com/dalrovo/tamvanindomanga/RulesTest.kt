/*
 * Checks app rules that belong to no single screen: chapter ordering, the JSON parsers, the
 * update-code comparison, queue file naming and deletion, bookmark and read-chapter persistence,
 * failing tasks ending once cancelled, rejection of a queue title that climbs out of its folder,
 * and refusal of a chapter without pages. Most tests build the app objects directly rather than
 * through the UI. The queue and storage tests call queueReady first so the storage root and QUEUE
 * folder exist.
 */
package com.dalrovo.tamvanindomanga

import android.os.AsyncTask
import com.dalrovo.tamvanindomanga.adapter.RecChapterAdapter
import com.dalrovo.tamvanindomanga.holder.Chapter
import com.dalrovo.tamvanindomanga.holder.DownloadChapter
import com.dalrovo.tamvanindomanga.holder.DownloadChapter.Status
import com.dalrovo.tamvanindomanga.holder.History
import com.dalrovo.tamvanindomanga.jholder.ChapterInfo
import com.dalrovo.tamvanindomanga.jholder.ImageInfo
import com.dalrovo.tamvanindomanga.jholder.JBanner
import com.dalrovo.tamvanindomanga.jholder.MainMenuInfo
import com.dalrovo.tamvanindomanga.jholder.MangaBrowserInfo
import com.dalrovo.tamvanindomanga.jholder.MangaInfo
import com.dalrovo.tamvanindomanga.task.BannerTask
import com.dalrovo.tamvanindomanga.task.BrowserMangaTask
import com.dalrovo.tamvanindomanga.task.ImageMangaTask
import com.dalrovo.tamvanindomanga.task.InfoMangaTask
import com.dalrovo.tamvanindomanga.task.MainMenuTask
import com.dalrovo.tamvanindomanga.updater.holder.Update
import com.dalrovo.tamvanindomanga.updater.json.JUpdate
import com.dalrovo.tamvanindomanga.utils.AlphanumComparator
import com.dalrovo.tamvanindomanga.utils.AlreadyHelper
import com.dalrovo.tamvanindomanga.utils.HistoryHelper
import mangaserver.IMAGE_HOST
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.ServerSocket

class RulesTest : AppTest() {

    @Test
    fun alphanumComparatorOrdersNumbersByValueAndTextByCharacter() {
        val titles = listOf("chapter 3", "Chapter 10", "Chapter 010", "Chapter 2 Extra", "Chapter 9", "Chapter 2")
        val sorted = titles.map { Chapter(it, "1", it, "") }.sortedWith(AlphanumComparator()).map { it.title }
        // Expected order: "Chapter 2" before "Chapter 2 Extra" because the shorter text comes
        // first, and 9 before 10 by value. "Chapter 10" comes before "Chapter 010", which has the
        // same value. Lower-case "chapter 3" is last because 'c' sorts after 'C'.
        assertEquals(listOf("Chapter 2", "Chapter 2 Extra", "Chapter 9", "Chapter 10", "Chapter 010", "chapter 3"), sorted)
    }

    @Test
    fun parsersReportStatusFalseAndEmptyDataAndRejectAMissingKey() {
        // Status false with an empty Data array.
        val none = """{"Status":false,"Data":[]}"""
        // Every one of the five parsers reports status false and isEmpty true for it.
        listOf(ChapterInfo(none).run { status to isEmpty }, ImageInfo(none).run { status to isEmpty },
                MainMenuInfo(none).run { status to isEmpty }, MangaBrowserInfo(none).run { status to isEmpty },
                MangaInfo(none).run { status to isEmpty }).forEach { assertEquals(false to true, it) }
        // isEmpty follows Data and not Status: true with an empty array even when Status is true.
        assertTrue(MangaInfo("""{"Status":true,"Data":[]}""").isEmpty)
        // An update reply with Status false gives no Update object.
        assertNull(JUpdate("""{"Status":false}""").toUpdateObject())

        // This entry lacks a title key. It is not empty, and the error appears only when
        // toListChapter converts it.
        val noTitle = ChapterInfo("""{"Status":true,"Data":[{"idChapter":"1","idManga":"1","time_create":""}]}""")
        assertFalse(noTitle.isEmpty)
        assertThrows(JSONException::class.java) { noTitle.toListChapter() }
        // JBanner, by contrast, throws while it is constructed.
        assertThrows(JSONException::class.java) { JBanner("""{"Id":"1","Image":"i","Status":"true"}""") }
    }

    @Test
    fun updateIsNewOnlyWithAHigherCode() {
        // The Code string "10" becomes the integer 10.
        val update = JUpdate("""{"Status":true,"Code":"10","Version":"2","VersionName":"","Note":"","Link":"l","Title":""}""")
        assertEquals(10, update.toUpdateObject()!!.code)
        // An update is new only when its code is higher: 10 over 9 is new, and 9 over 9 is not.
        assertTrue(update.toUpdateObject()!!.isNewFrom(Update(9)))
        assertFalse(Update(9).isNewFrom(Update(9)))
    }

    @Test
    fun queueFilesAreOnePerMangaAndChapterWithSafeTitlesAndAreDeletedOneByOne() {
        val io = queueReady()
        val chapters = listOf(DownloadChapter("Sky/Pirates: #1", "Ch. 1/2", listOf("http://x/1.png"), Status.DISABLE, 5),
                DownloadChapter("Other", "Ch 1/2", listOf("http://y/2.png"), Status.DISABLE, 0))
        chapters.forEach { io.createDownloadChapterFile(it) }
        // Worked example: "Sky/Pirates: #1" becomes "SkyPirates 1" and "Ch. 1/2" becomes "Ch 12".
        // The '/', ':', '#' and '.' are dropped and spaces kept, and the file name is title, '.',
        // chapter, ".txt".
        assertEquals(listOf("Other.Ch 12.txt", "SkyPirates 1.Ch 12.txt"), File(root, "QUEUE").list()!!.sorted())
        val queued = io.getListDownloadChapter().sortedBy { it.title }
        // Reading back gives WAITING and current 0 whatever was queued, since the file holds only
        // the titles and URLs.
        assertEquals(listOf("SkyPirates 1", "Ch 12", "http://x/1.png", "WAITING", "0"), queued[1].run {
            listOf(title, titleChapter, listImage.single(), status.name, current.toString()) })
        queued.forEachIndexed { i, entry ->
            chapters.forEach { io.createDownloadChapterFile(it) }
            io.deleteDownloadChapter(entry)
            assertEquals(listOf(queued[1 - i].title), io.getListDownloadChapter().map { it.title })
        }
    }

    @Test
    fun bookmarksAndReadChaptersLastAcrossNewInstances() {
        HistoryHelper(app).apply {
            saveHistory(History("1", "One", "/cover/1.png"))
            saveHistory(History("2", "Two", "/cover/2.png"))
            saveHistory(History("1", "One again", "/cover/1.png"))
        }
        // Saving id 1 a second time adds no entry and keeps the first title and position.
        assertEquals(listOf("1 One", "2 Two"), HistoryHelper(app).dataHistory.map { "${it.idManga} ${it.title}" })
        // Deletion and lookup match on the id alone, so blank title and cover still match.
        HistoryHelper(app).deleteHistory(History("1", "", ""))
        assertEquals(listOf("2"), HistoryHelper(app).dataHistory.map { it.idManga })
        assertFalse(HistoryHelper(app).checkHistory(History("1", "", "")))

        // Read chapters are keyed by idChapter and survive new helper instances.
        AlreadyHelper(app).addThisChapter("101-1")
        assertTrue(AlreadyHelper(app).checkChapterAlready("101-1"))
        assertFalse(AlreadyHelper(app).checkChapterAlready("101-2"))
    }

    @Test
    fun tasksWhoseRequestsAllFailEndOnceCancelled() {
        // A port that nothing listens on: every request fails, as with no network.
        System.setProperty("http.proxyPort", ServerSocket(0).use { it.localPort }.toString())
        // These URLs are never reached, because every HTTP request goes through the dead proxy.
        val tasks: List<AsyncTask<Void, *, *>> = listOf(MainMenuTask("http://manga-server.example/api/update", "update") { _, _ -> },
                BannerTask {}, BrowserMangaTask("http://manga-api.example/api/manga") {}, ImageMangaTask("101-1") {}, InfoMangaTask("101", {}, {}))
        tasks.forEach { it.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR) }
        // Gives each task time to fail and retry a few times.
        Thread.sleep(1500)
        // cancel(false) does not interrupt, so each retry loop has to notice the cancellation
        // itself. waitFor fails the test if any task is still running after 10 seconds.
        tasks.forEach { it.cancel(false) }
        waitFor("the cancelled tasks to end", 10) { tasks.all { it.status == AsyncTask.Status.FINISHED } }
    }

    @Test
    fun downloadServiceRefusesATitleOutsideItsFolder() {
        queueReady()
        // Both the title line and the chapter line are "..", which as a path would climb out of
        // the Download folder.
        File(root, "QUEUE/escape.txt").writeText("..\n..\n$IMAGE_HOST/page/101-1/1.png\n")
        runDownloadService()
        // Nothing new appears under the root, Download stays empty, and no page lands above the
        // root.
        assertEquals(setOf("QUEUE", "Download", "history.txt"), root.list()!!.toSet())
        assertTrue(File(root, "Download").list()!!.isEmpty())
        assertFalse(File(root.parentFile, "1.png").exists())
    }

    @Test
    fun aChapterWithNoPagesIsNotQueuedAndSaysSo() {
        queueReady()
        val adapter = RecChapterAdapter(app, arrayListOf(Chapter("1-1", "1", "Chapter 1", "")), "One")
        // setDownloadChapter is private, so it is called by reflection with an empty page list.
        RecChapterAdapter::class.java.getDeclaredMethod("setDownloadChapter", DownloadChapter::class.java)
                .apply { isAccessible = true }
                .invoke(adapter, DownloadChapter("One", "Chapter 1", emptyList(), Status.WAITING, 0))
        // The adapter shows exactly this toast text.
        assertEquals("Chapter tidak ditemukan silahkan hubungin developer!", ShadowToast.getTextOfLatestToast())
        // No queue file is written for it.
        assertTrue(File(root, "QUEUE").list()!!.isEmpty())
    }
}
