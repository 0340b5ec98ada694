/*
 * Tests the download pipeline and the offline side of the User tab against the local manga server.
 * Chapters are queued through InputOutput, and DownloadService then drains the QUEUE folder while
 * this class collects every DownloadChapter posted on the Otto bus. The saved files under the
 * storage root are then checked. DownloadChapterTask is also run alone into a private folder. The
 * offline and about screens are reached by paging MainActivity's outer pager, then its inner one.
 * Registration on the bus happens only in download and is undone after every test.
 */
package com.dalrovo.tamvanindomanga

import android.os.AsyncTask
import android.webkit.WebView
import com.dalrovo.tamvanindomanga.adapter.RecImageAdapter
import com.dalrovo.tamvanindomanga.fragment.user.AboutFragment
import com.dalrovo.tamvanindomanga.fragment.user.OfflineFragment
import com.dalrovo.tamvanindomanga.holder.DownloadChapter
import com.dalrovo.tamvanindomanga.holder.DownloadChapter.Status
import com.dalrovo.tamvanindomanga.task.DownloadChapterTask
import com.dalrovo.tamvanindomanga.utils.BusStation
import com.squareup.otto.Subscribe
import mangaserver.IMAGE_HOST
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.TimeUnit

class DownloadOfflineTest : AppTest() {
    /**
     * Holds one "title status current" line per bus post, in the order the posts arrived, so
     * last() is the final state the service reported.
     */
    private val posted = mutableListOf<String>()

    @Subscribe
    fun progress(chapter: DownloadChapter) {
        // For example, the last post for a finished three-page chapter reads "Chapter 4 DONE 3".
        posted += "${chapter.titleChapter} ${chapter.status} ${chapter.current}"
    }

    /** Queues the chapters as the app does, then runs DownloadService until the queue is empty. */
    private fun download(vararg chapters: DownloadChapter) {
        // queueReady must run first, because it creates the storage root and the QUEUE folder that
        // createDownloadChapterFile writes into.
        val io = queueReady()
        chapters.forEach { io.createDownloadChapterFile(it) }
        // This registers before the service starts, so no progress post is missed.
        BusStation.bus.register(this)
        runDownloadService()
        // Runs anything still queued on the main looper before the assertions read posted.
        idle()
    }

    @After
    fun unregister() {
        // runCatching keeps a test that never called download, and so never registered, from
        // failing here.
        runCatching { BusStation.bus.unregister(this) }
    }

    @Test
    fun downloadServiceSavesThePagesPostsProgressAndEmptiesTheQueue() {
        val pages = (1..3).map { "$IMAGE_HOST/page/101-4/$it.png" }
        download(DownloadChapter("Sky Pirates", "Chapter 4", pages, Status.WAITING, 0))
        val saved = File(root, "Download/Sky Pirates/Chapter 4")
        assertEquals(listOf("1.png", "2.png", "3.png"), saved.list()!!.sorted())
        // Bytes 1 to 3 of a PNG file are the letters "PNG" of its signature, so each saved file
        // holds image data and not an error body.
        assertTrue(saved.listFiles()!!.all { it.readBytes().copyOfRange(1, 4).decodeToString() == "PNG" })
        assertTrue(posted.any { it.startsWith("Chapter 4 DOWNLOADING") })
        // At DONE, current equals the page count, which is 3.
        assertEquals("Chapter 4 DONE 3", posted.last())
    }

    @Test
    fun aPageGoneFromTheServerDoesNotHoldUpTheQueue() {
        // Six Brides has two pages a chapter, so 3.png of Chapter 1 is not found.
        download(DownloadChapter("Six Brides", "Chapter 1", (1..3).map { "$IMAGE_HOST/page/103-1/$it.png" }, Status.WAITING, 0),
                DownloadChapter("Six Brides", "Chapter 2", (1..2).map { "$IMAGE_HOST/page/103-2/$it.png" }, Status.WAITING, 0))
        // The third page of Chapter 1 is missing on the server, yet Chapter 2 is still saved, so a
        // missing page is skipped and the queue is not stopped.
        assertEquals(listOf("1.png", "2.png"), File(root, "Download/Six Brides/Chapter 1").list()!!.sorted())
        assertEquals(listOf("1.png", "2.png"), File(root, "Download/Six Brides/Chapter 2").list()!!.sorted())
    }

    @Test
    fun downloadChapterTaskSavesEachPageInItsFolder() {
        // This folder lies under filesDir, away from the external storage root, so only the task's
        // own output lands in it.
        val folder = File(app.filesDir, "pages").apply { mkdirs() }
        val chapter = DownloadChapter("Sky Pirates", "Chapter 2", (1..3).map { "$IMAGE_HOST/page/101-2/$it.png" }, Status.WAITING, 0)
        // get blocks this thread for up to 30 seconds while the pool runs the task. The callback
        // is empty, so the result is read from the files and from the chapter object.
        DownloadChapterTask(listOf(chapter), folder.path) {}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get(30, TimeUnit.SECONDS)
        assertEquals(listOf("1.png", "2.png", "3.png"), folder.list()!!.sorted())
        // The task updates the status on the very instance it was handed.
        assertEquals(Status.DONE, chapter.status)
    }

    @Test
    fun offlineListsDownloadedMangaThenChaptersOpensTheReaderInPageOrderAndBackReturns() {
        // The folder exists before MainActivity opens, so the offline list finds it the first time
        // it is shown.
        val chapter = File(root, "Download/Island Quest/Chapter 2").apply { mkdirs() }
        // Eleven pages make name order (1, 10, 11, 2, …) differ from numeric order. The reader
        // check below expects 1 to 11.
        val pages = (1..11).map { "$it.png" }
        pages.forEach { File(chapter, it).writeBytes(byteArrayOf(1)) }
        val main = mainScreen()
        // Outer page 2 is the User tab. Inner page 2 of fu_vp_main holds OfflineFragment.
        page(main, R.id.ac_container_tablayout, 2)
        page(main, R.id.fu_vp_main, 2)
        val offline = main.fragment(OfflineFragment::class.java)
        assertEquals(listOf("Island Quest"), rows(list(offline.view, R.id.fo_rv_main)))
        // The first click replaces the manga rows with that manga's chapters in the same list. The
        // second click starts the reader.
        row(list(offline.view, R.id.fo_rv_main), 0).performClick()
        assertEquals(listOf("Chapter 2"), rows(list(offline.view, R.id.fo_rv_main)))
        row(list(offline.view, R.id.fo_rv_main), 0).performClick()
        // Robolectric records the intent instead of launching it, so the reader is opened by hand
        // with the same extra.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(chapter.absolutePath, intent.getStringExtra("pathChapter"))

        val reader = open(ImageActivity::class.java, "pathChapter" to intent.getStringExtra("pathChapter")!!)
        val shown = list(reader.window.decorView, R.id.am_rv_main).adapter!!
        // Reads the adapter's lImage field by reflection to get the page paths in display order.
        val shownPages = RecImageAdapter::class.java.getDeclaredField("lImage").apply { isAccessible = true }.get(shown) as List<*>
        assertEquals(pages.map { File(chapter, it).absolutePath }, shownPages)

        // Back at chapter level returns to the manga list and resets MainActivity.status to 0, its
        // value from startServer.
        main.onBackPressed()
        idle()
        assertEquals(listOf("Island Quest"), rows(list(offline.view, R.id.fo_rv_main)))
        assertEquals(0, MainActivity.status)
    }

    @Test
    fun aboutLoadsTheBundledPage() {
        val main = mainScreen()
        page(main, R.id.ac_container_tablayout, 2)
        // Inner page 3 holds AboutFragment.
        page(main, R.id.fu_vp_main, 3)
        val web = main.fragment(AboutFragment::class.java).view!!.findViewById<WebView>(R.id.fa_wb_main)
        // The WebView shadow records the URL it was asked to load without rendering it.
        assertEquals("file:///android_asset/about.html", shadowOf(web).lastLoadedUrl)
        assertTrue(app.assets.open("about.html").reader().readText().contains("manga"))
    }
}
