/*
 * Checks the Home tab's banner and seven genre rows, filled from the local server, and the Browse
 * tab's list and title search. Each test opens MainActivity with every permission granted. Because
 * the lists start empty and fill asynchronously, the test runs the main looper until the adapters
 * have items. Titles are compared by binding adapter rows and joining their TextViews' text.
 */
package com.dalrovo.tamvanindomanga

import android.content.Intent
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.dalrovo.tamvanindomanga.fragment.BrowserFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class HomeBrowseTest : AppTest() {

    /**
     * Order matters: index 0 is the update row, 3 is harem and 6 is horror.
     */
    private val rowIds = listOf(R.id.fm_snap_update, R.id.fm_snap_adventure, R.id.fm_snap_romance, R.id.fm_snap_harem,
            R.id.fm_snap_fantasy, R.id.fm_snap_shoujo, R.id.fm_snap_horror)

    private fun browseList(main: MainActivity): RecyclerView {
        // The fragment is found by searching child fragment managers as well, since
        // BrowserFragment sits inside a pager.
        val list = list(main.fragment(BrowserFragment::class.java).view, R.id.fb_rv_browse)
        // The list is filled asynchronously, so count stays 0 until the load finishes.
        waitFor("the manga list") { count(list) > 0 }
        return list
    }

    @Test
    fun homeFillsTheBannerAndSevenRowsAndOpensTheInfoScreen() {
        val main = mainScreen()
        val rows = rowIds.map { main.findViewById<RecyclerView>(it) }
        waitFor("the home rows") { rows.all { count(it) > 0 } }
        // Only the first three update rows are checked, and in order.
        assertEquals(listOf("Island Quest", "The Ember Mage", "Letters in Spring"), rows[0].let { r -> (0..2).map { text(row(r, it)) } })
        // The harem row is compared as a set, so its order is not fixed.
        assertEquals(setOf("Six Brides", "The Haunted Harem"), rows[3].let { r -> rows(r).toSet() })
        // The banner card stays hidden until the banner load completes.
        waitFor("the banner") { main.findViewById<View>(R.id.fm_cv_banner).visibility == View.VISIBLE }
        main.findViewById<ImageView>(R.id.fm_iv_banner).performClick()
        val banner = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, banner.action)
        // The banner opens an external VIEW intent whose URL ends in manga id 108.
        assertTrue(banner.dataString!!.endsWith("/1.9Lite/manga/108"))

        // The first horror row may be either of two manga, so its id is checked against a set.
        row(rows[6], 0).performClick()
        val info = shadowOf(app).nextStartedActivity
        assertEquals(InfoActivity::class.java.name, info.component!!.className)
        assertTrue(info.getStringExtra("idManga") in setOf("105", "107"))
    }

    @Test
    fun moreLabelMovesToBrowseFilteredByItsGenre() {
        val main = mainScreen()
        val list = browseList(main)
        main.findViewById<TextView>(R.id.fm_tv_harem).performClick()
        idle()
        // The harem label moves the outer pager to Browse (index 1). It also writes the genre,
        // lower-cased, into the visible search field, which filters the list.
        assertEquals(1, main.findViewById<ViewPager>(R.id.ac_container_tablayout).currentItem)
        val search = main.findViewById<EditText>(R.id.fb_et_search)
        assertEquals(View.VISIBLE, search.visibility)
        assertEquals("harem", search.text.toString())
        assertEquals(setOf("Six Brides", "The Haunted Harem"), rows(list).toSet())
    }

    @Test
    fun browseListsEveryMangaAndSearchFiltersByTitle() {
        val main = mainScreen()
        page(main, R.id.ac_container_tablayout, 1)
        val list = browseList(main)
        // Eight manga in all, unfiltered.
        assertEquals(8, count(list))
        val search = main.findViewById<EditText>(R.id.fb_et_search)
        assertEquals(View.GONE, search.visibility)
        // The search field is hidden until the floating button reveals it.
        main.findViewById<View>(R.id.fab).performClick()
        assertEquals(View.VISIBLE, search.visibility)
        // "EMBER" matches "The Ember Mage", so the filter ignores case.
        search.setText("EMBER")
        assertEquals(listOf("The Ember Mage"), rows(list))
        search.setText("no such manga")
        // A query with no match leaves the adapter with zero items.
        assertEquals(0, count(list))
    }
}
