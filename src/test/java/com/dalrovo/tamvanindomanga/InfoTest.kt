/*
 * Tests InfoActivity's details, chapter list, read marks, bookmark and download mode, plus the
 * reader, using manga from the local server. info() opens the screen for an id and waits until the
 * chapter list fills. The assertions then read views, history.txt and the QUEUE folder. Reopening
 * a screen shows that read marks and bookmarks persist. The download test then follows two queued
 * chapters through DownloadService to the saved files.
 */
package com.dalrovo.tamvanindomanga

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.widget.ImageButton
import android.widget.TextView
import com.dalrovo.tamvanindomanga.fragment.user.DownloadFragment
import com.dalrovo.tamvanindomanga.fragment.user.HistoryFragment
import com.dalrovo.tamvanindomanga.utils.HistoryHelper
import mangaserver.IMAGE_HOST
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

class InfoTest : AppTest() {

    /**
     * The helper returns both the activity and its chapter list, and waits because the chapters
     * load asynchronously.
     */
    private fun info(idManga: String): Pair<InfoActivity, RecyclerView> {
        val info = open(InfoActivity::class.java, "idManga" to idManga)
        val chapters = info.findViewById<RecyclerView>(R.id.ai_rv_chapter)
        waitFor("the chapters") { count(chapters) > 0 }
        return info to chapters
    }

    @Test
    fun infoScreenShowsDetailsAndChaptersNewestFirstAndOpensTheReader() {
        val (info, chapters) = info("101")
        assertEquals("Sky Pirates", info.findViewById<TextView>(R.id.ai_tv_title).text)
        assertEquals("Aji Pratama", info.findViewById<TextView>(R.id.ai_tv_author).text)
        assertEquals("10", info.findViewById<TextView>(R.id.ai_tv_last_totalchapter).text)
        assertEquals("2026-11-20 10:00:00", info.findViewById<TextView>(R.id.ai_tv_last_update).text)
        // Ten chapters, newest first.
        assertEquals((10 downTo 1).map { "Chapter $it" }, rows(chapters))

        // With ten chapters listed newest first, index 8 holds "Chapter 2" (10, 9, … 2).
        val chapter2 = row(chapters, 8) as TextView
        // An unread chapter is black. Tapping it turns it gray and starts the reader with
        // idChapter "101-2".
        assertEquals(Color.BLACK, chapter2.currentTextColor)
        chapter2.performClick()
        assertEquals(Color.GRAY, chapter2.currentTextColor)
        val reader = shadowOf(app).nextStartedActivity
        assertEquals(ImageActivity::class.java.name, reader.component!!.className)
        assertEquals("101-2", reader.getStringExtra("idChapter"))
        // A fresh InfoActivity for the same manga still shows Chapter 2 gray, so the read mark is
        // stored and outlives the activity.
        assertEquals(Color.GRAY, (row(info("101").second, 8) as TextView).currentTextColor)
    }

    @Test
    fun bookmarkIsSavedListedInTheBookmarkTabAndRemovedAgain() {
        val (info, _) = info("104")
        info.findViewById<ImageButton>(R.id.ai_ib_bookmark).performClick()
        // Each line of history.txt is the id, title and cover path, joined by "<mi>".
        assertEquals(listOf("104<mi>The Ember Mage<mi>/cover/104.png"), File(root, "history.txt").readLines())

        val main = mainScreen()
        page(main, R.id.ac_container_tablayout, 2)
        // Outer page 2 is the User tab, whose first inner fragment lists the bookmarks.
        val bookmarks = list(main.fragment(HistoryFragment::class.java).view, R.id.fh_rv_history)
        assertEquals(listOf("The Ember Mage"), rows(bookmarks))
        row(bookmarks, 0).performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals("104", intent.getStringExtra("idManga"))

        // Tapping the bookmark button on an already bookmarked manga removes it. A new
        // HistoryHelper then reads an empty list.
        val (again, _) = info(intent.getStringExtra("idManga")!!)
        again.findViewById<ImageButton>(R.id.ai_ib_bookmark).performClick()
        assertEquals(emptyList<Any>(), HistoryHelper(app).dataHistory)
    }

    @Test
    fun readerLoadsThePagesOfAChapter() {
        // With idChapter the reader loads the pages from the server. Chapter 104-3 has three.
        val reader = open(ImageActivity::class.java, "idChapter" to "104-3")
        val pages = reader.findViewById<RecyclerView>(R.id.am_rv_main)
        waitFor("the pages") { count(pages) > 0 }
        assertEquals(3, count(pages))
    }

    @Test
    fun downloadModeQueuesChapter3OfTwoMangaFromEmptyStorageForTheDownloadTabAndService() {
        // The storage root is absent at the start, so queuing must create the folders itself.
        assertFalse(root.exists())
        listOf("102" to "Letters in Spring", "108" to "Island Quest").forEach { (idManga, title) ->
            val (info, chapters) = info(idManga)
            // This button toggles download mode, which is confirmed by the toast.
            info.findViewById<ImageButton>(R.id.ai_ib_download).performClick()
            assertTrue(ShadowToast.getTextOfLatestToast().contains("DOWNLOAD"))
            // Row 0 is the newest chapter, Chapter 3.
            val chapter3 = row(chapters, 0) as TextView
            chapter3.performClick()
            // In download mode a tap turns the row red instead of opening the reader, and writes
            // "<title>.<chapter>.txt" into QUEUE.
            assertEquals(Color.RED, chapter3.currentTextColor)
            val queued = File(root, "QUEUE/$title.Chapter 3.txt")
            // The queue file is written asynchronously.
            waitFor("the queue file of $title") { queued.exists() }
            // Line order in the file: manga title, chapter title, then one page URL per line.
            assertEquals(listOf(title, "Chapter 3", "$IMAGE_HOST/page/$idManga-3/1.png",
                    "$IMAGE_HOST/page/$idManga-3/2.png"), queued.readLines())
        }

        val main = mainScreen()
        page(main, R.id.ac_container_tablayout, 2)
        // Each row of the download tab joins the chapter title and its status.
        assertEquals(listOf("Chapter 3WAITING", "Chapter 3WAITING"),
                rows(list(main.fragment(DownloadFragment::class.java).view, R.id.fh_rv_history)))
        // The service drains both files and saves two pages for each chapter.
        runDownloadService()
        listOf("Letters in Spring", "Island Quest").forEach {
            assertEquals(listOf("1.png", "2.png"), File(root, "Download/$it/Chapter 3").list()!!.sorted())
        }
    }
}
